/*
 * MINA encoder that casts each outgoing message to String and writes the buffer
 * IobufferUtil.string2buffer makes from it. It adds no framing, so callers supply the terminator
 * themselves.
 */
package com.dorlerex.wmh.im.codec;

import com.dorlerex.wmh.tools.IobufferUtil;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * @description 写出一条指令：String（JSON文本+"eof"，由调用方拼好）按UTF-8原样写出，不加长度或换行；
 * 与SimpleDecoder按"}eof"切分相对应
 */
public class SimpleEncoder extends ProtocolEncoderAdapter {

	@Override
	public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
		out.write(IobufferUtil.string2buffer((String) message));
	}
}
