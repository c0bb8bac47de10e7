package com.dorlerex.stub;

/** Part of the stand-in backend ({@link StubServer}): registers the endpoints of each group of jobs. */
public class Apis {

	public static void registerAll(StubServer s) {
		StartApi.register(s);
		AccountApi.register(s);
		BoardApi.register(s);
		PeopleApi.register(s);
		AdminApi.register(s);
		EventApi.register(s);
		GroupApi.register(s);
		ChatApi.register(s);
		ShopMailApi.register(s);
		ServiceApi.register(s);
	}
}
