/*
 * Converts between strings and MINA IoBuffers as UTF-8. string2buffer returns a flipped buffer, so
 * buffer2String can read its bytes straight away.
 */
package com.dorlerex.wmh.tools;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

import org.apache.mina.core.buffer.IoBuffer;

public class IobufferUtil {
	
	public static IoBuffer string2buffer(String str)throws Exception{
		IoBuffer buffer = IoBuffer.allocate(32767);
		buffer.setAutoExpand(true);
		Charset ch = Charset.forName("UTF-8");
		CharsetEncoder encoder = ch.newEncoder();
		buffer.putString(str, encoder);
		// Flipping sets the limit to the bytes written and the position to zero, ready for
		// reading.
		buffer.flip();
		return buffer;
	}
	
	public static String buffer2String(IoBuffer buffer)throws Exception{
		int remain = buffer.remaining();
		byte[] dataArray = new byte[remain];
		buffer.get(dataArray);
		return new String(dataArray, "UTF-8");
	}

}
