/*
 * Splits incoming UTF-8 bytes into text commands that each end with "}eof". Decoded text builds up
 * in a StringBuffer kept per session under the "content" attribute, and each complete command is
 * written out with its terminator still attached.
 */
package com.dorlerex.wmh.im.codec;

import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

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
			// For "{a}eof{b", p is 6, so "{a}eof" is returned and "{b" stays in the buffer for the
			// next read.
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
		// 末尾不完整的多字节字符留在in中，等下次数据到达后一起解码
		CharBuffer chars = CharBuffer.allocate(in.remaining());
		charset.newDecoder().onMalformedInput(CodingErrorAction.REPLACE).decode(in.buf(), chars, false);
		chars.flip();
		msg = chars.toString();
		if(msg != null) {
			ctx.append(msg);
			// 一次读到的数据可能包含多条完整指令，逐条输出
			String ret = getCommand(ctx);
			while(ret != null){
				out.write(ret);
				ret = getCommand(ctx);
			}
		}
		setContext(session, ctx);
		// Returning false tells the cumulative decoder to wait for more data instead of calling
		// again on the same buffer.
		return false;
	}
}
