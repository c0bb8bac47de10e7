package com.dorlerex.wmh.im.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Queue;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.junit.Test;

public class SimpleDecoderTest {

	@Test
	public void handsOnOneCommandAtATimeFromASplitStream() throws Exception {
		SimpleDecoder decoder = new SimpleDecoder();
		ProtocolCodecSession session = new ProtocolCodecSession();
		Queue<Object> out = session.getDecoderOutputQueue();

		decoder.decode(session, buffer("{\"cmd\":\"AUTH\""), session.getDecoderOutput());
		assertTrue(out.isEmpty());
		decoder.decode(session, buffer(",\"v\":1}eof{\"cmd\":\"RATE\"}eof"), session.getDecoderOutput());
		assertEquals("{\"cmd\":\"AUTH\",\"v\":1}eof", out.poll());
		assertTrue(out.isEmpty());
		decoder.decode(session, buffer("{\"cmd\":\"MSG"), session.getDecoderOutput());
		assertEquals("{\"cmd\":\"RATE\"}eof", out.poll());
	}

	private static IoBuffer buffer(String s) {
		return IoBuffer.wrap(s.getBytes(StandardCharsets.UTF_8));
	}
}
