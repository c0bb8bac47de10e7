package com.dorlerex.wmh.im.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Queue;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.DefaultTransportMetadata;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.apache.mina.transport.socket.SocketSessionConfig;
import org.junit.Test;

public class SimpleDecoderTest {

	@Test
	public void handsOnEachCommandFromASplitStream() throws Exception {
		SimpleDecoder decoder = new SimpleDecoder();
		ProtocolCodecSession session = new ProtocolCodecSession();
		// a TCP session: a read may end anywhere, even inside a character
		session.setTransportMetadata(new DefaultTransportMetadata("nio", "socket", false, true, InetSocketAddress.class, SocketSessionConfig.class, IoBuffer.class));
		Queue<Object> out = session.getDecoderOutputQueue();

		decoder.decode(session, buffer("{\"cmd\":\"AUTH\""), session.getDecoderOutput());
		assertTrue(out.isEmpty());
		decoder.decode(session, buffer(",\"v\":1}eof{\"cmd\":\"RATE\"}eof"), session.getDecoderOutput());
		assertEquals("{\"cmd\":\"AUTH\",\"v\":1}eof", out.poll());
		assertEquals("{\"cmd\":\"RATE\"}eof", out.poll());
		byte[] msg = "{\"t\":\"停水\"}eof".getBytes(StandardCharsets.UTF_8);
		decoder.decode(session, IoBuffer.wrap(Arrays.copyOf(msg, 8)), session.getDecoderOutput()); // ends inside 停
		decoder.decode(session, IoBuffer.wrap(Arrays.copyOfRange(msg, 8, msg.length)), session.getDecoderOutput());
		assertEquals("{\"t\":\"停水\"}eof", out.poll());
	}

	private static IoBuffer buffer(String s) {
		return IoBuffer.wrap(s.getBytes(StandardCharsets.UTF_8));
	}
}
