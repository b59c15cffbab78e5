package cn.tornenia.view.myview;

import cn.tornenia.entity.UserInfo;

/** SpaceFixture's profile steps for the tests in sub-packages. */
public final class SpaceFixtureAccess {
	private SpaceFixtureAccess() {}

	public static void loadProfile(long uid) throws Exception {
		SpaceFixture.loadProfile(uid);
	}

	public static UserInfo row(long uid) {
		return SpaceFixture.row(uid);
	}
}
