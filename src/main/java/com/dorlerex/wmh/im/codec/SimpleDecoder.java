package com.dorlerex.wmh.im.codec;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

public class SimpleDecoder extends CumulativeProtocolDecoder{

	private final Charset charset = Charset.forName("UTF-8");	
	
	private StringBuffer getContext(IoSession session){
		StringBuffer ctx = (StringBuffer) session.getAttribute("content");
		if(ctx == null){
			ctx = new StringBuffer();
			session.setAttribute("content", ctx);
		}
		return ctx;
	}

	private void setContext(IoSession session, StringBuffer ctx){
		session.setAttribute("content", ctx);
	}

	// 取出以"}eof"结尾的一条完整指令，没有则返回null
	private String getCommand(StringBuffer sb){
		String ret;
		if (sb.indexOf("}eof") > -1) { 
			int p = sb.indexOf("}eof") + 4; 
	         ret = sb.substring(0, p); 
	         sb.delete(0, p); 
		}else{
			ret = null;
		}
		return ret;
	}

	@Override
	protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
		StringBuffer ctx = getContext(session);
		String msg;
		int len = in.remaining();
		byte[] dataArray = new byte[len];
		in.get(dataArray);
		msg = new String(dataArray, charset);
		if(msg != null) {
			ctx.append(msg);
			String ret = getCommand(ctx);
			if(ret != null){
				out.write(ret);
			}
		}
		setContext(session, ctx);
		return false;
	}
}
