package com.torsazo.talktvgame.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.torsazo.contentserver.ContentServer;
import com.torsazo.talktvgame.entity.*;
import com.torsazo.talktvgame.net.NetConnectionListener;
import com.torsazo.talktvgame.pushmessage.UploadPushInfoTask;
import com.torsazo.talktvgame.temp.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** The data layer's tasks against the content server stand-in, on a copy of the sample store. */
@RunWith(RobolectricTestRunner.class)
public class ContentServerTasksTest implements NetConnectionListener, NetConnectionListenerNew,
		com.torsazo.talktvgame.temp.NetConnectionListener {

	private ContentServer server;
	private File store;
	private Context ctx;
	private boolean done;
	private Object end; // the code a task reported, or the text a temp task's parser gave
	private String msg;

	@Before
	public void startServer() throws Exception {
		store = Files.createTempDirectory("store").toFile();
		for (File f : new File("stubs/store").listFiles()) {
			Files.copy(f.toPath(), new File(store, f.getName()).toPath());
		}
		server = new ContentServer(store).start(0);
		ctx = RuntimeEnvironment.getApplication();
		serveAt("http://127.0.0.1:" + server.getPort() + "/");
		TempData.offset = 0;
		TempData.pageCount = 20;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void serveAt(String url) {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("content_server", url).commit();
	}

	private Object run(AsyncTask<Object, ?, ?> task, Object... params) throws Exception {
		done = false;
		if (task instanceof BaseTask) {
			((BaseTask<?>) task).execute1(params);
		} else {
			task.execute(params);
		}
		for (long end = System.currentTimeMillis() + 30000; !done && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue("task ended", done);
		return end;
	}

	@Test
	public void repliesFillTheEntitiesTheScreensRead() throws Exception {
		RecommendPageData home = new RecommendPageData();
		assertEquals(2, run(new GetRecommendTask(this, "recommendDetail"), ctx, home));
		assertEquals("Spring Cup grand final", home.recommendDatas.get(0).name);
		assertEquals("program/101-v.jpg", home.columnDatas.get(0).program.get(0).picV);
		ColumnData column = new ColumnData();
		run(new ColumnTask(this, "columnVideoList", false), ctx, column, 3, 1, 20);
		assertEquals("Bloopers", column.program.get(0).name);
		ArrayList<AttributeColumnData> columns = new ArrayList<AttributeColumnData>();
		run(new AttributeColumnTask(this, "columnVideoListNew"), ctx, columns, 2);
		assertEquals("Warding basics", columns.get(1).program.get(0).name);
		ProgramData program = new ProgramData();
		run(new GetVideoListTask(this, "programVideoList", false), ctx, program, 101L, 0L, 1, 20);
		assertEquals("Spring Cup grand final", program.name);
		assertEquals("Spring Cup grand final, part 2", program.videoData.get(0).jishus.get(0).name);
		ArrayList<KeyWordData> words = new ArrayList<KeyWordData>();
		run(new HotSearchTask(this, "hotSearch", false), ctx, words);
		assertEquals("final", words.get(0).name);
		run(new SearchTask(this, false), ctx, 0, 20, "semi", new SearchResultParser());
		assertEquals("Spring Cup semi-final", UserInfo.getCurretnUser().searchProgramList.get(0).name);
		assertEquals("Spring Cup semi-final", UserInfo.getCurretnUser().searchSubList.get(0).programName);
		ArrayList<Live> lives = new ArrayList<Live>();
		run(new LiveTask(this, "hotChannelDota", false), ctx, lives, 0, 20);
		assertEquals("http://live.example/2.m3u8", lives.get(1).netPlays.get(0).videoPathN);
		ArrayList<League> leagues = new ArrayList<League>();
		run(new LeagueListTask(this, "matchList", false), ctx, leagues, 1, 0, 20);
		assertEquals("Autumn Open", leagues.get(1).name);
		NewsAndTeam teams = new NewsAndTeam();
		run(new TeamListTask(this, "matchTeamList", false), ctx, teams, 2, 0, 20);
		assertEquals("Gold Foxes", teams.teams.get(1).name);
		assertEquals(2, teams.zoneId);
		Team team = new Team();
		run(new TeamDetailTask(this, "matchTeamDetail"), ctx, team, 1, "dev", 1);
		assertTrue(team.players.get(0).isCaptain);
		assertEquals("Sam", team.players.get(1).name);
		Player player = new Player();
		run(new PlayerDetailTask(this, "matchPlayerDetail"), ctx, player, 3, 1);
		assertEquals("Iron Guard", player.goodAtHeros.get(0).name);
		ArrayList<Shake> shakes = new ArrayList<Shake>();
		run(new ShakeListTask(this, "shakeInfoList", false), ctx, shakes, 0, 20, 1);
		assertEquals("Weekly draw", shakes.get(1).name);
		NewsPic news = new NewsPic();
		run(new NewsPicTask(this, "newsDetail", false), ctx, news, 1, 1, 1, 0);
		assertEquals("news/1-2.jpg", news.emDetailPicList.get(1).emDetailPicPic);
		Zone zone = new Zone();
		run(new ZoneDetailTask(this, "zoneDetail", false), ctx, zone, 1);
		assertEquals("Patch notes", zone.zoneFocusData.get(0).focusName);
		HeroData hero = new HeroData();
		hero.id = 3;
		run(new GetHeroInfoTask(this, "getHeroInfo"), ctx, hero);
		assertEquals("Storm Mage", hero.name);
		run(new GetRecommendEquipTask(this, "getRecommendEquip"), ctx, hero);
		assertEquals(5, hero.recommendDatas.get(1).equips.get(0).id);
		run(new GetHeroVideoListTask(this, "getHeroVideoList"), ctx, hero);
		assertEquals("Playing Storm Mage", hero.videos.get(0).name);
		EquipData equip = new EquipData();
		equip.id = 3;
		run(new GetEquipInfoTask(this, "getEquipInfo"), ctx, equip);
		assertEquals("Leather Boots", equip.needEquips.get(0).name);
		ArrayList<EquipShopData> npcs = new ArrayList<EquipShopData>();
		run(new GetNpcListTask(this, "getNpcList"), ctx, npcs);
		assertEquals("Giant's Blade", npcs.get(1).equips.get(1).name);
		ArrayList<HerosAttributeData> shops = new ArrayList<HerosAttributeData>();
		run(new GetDotaShopListTask(this, "getDotaShopList"), ctx, 3, shops);
		assertEquals("Forest Healer", shops.get(0).program.get(1).name);
		VersionData version = new VersionData();
		run(new AppUpdateTask(this, "appUpdate"), ctx, version, "0.9");
		assertEquals("1.0", version.versionId);
		assertEquals("", run(new GetRecommandAppTask(this), ctx, new RecommendAppRequest(), new RecommendAppParser()));
		assertEquals("Match Calendar", TempData.appDatas.get(0).name);
	}

	@Test
	public void aRefusalReachesTheScreenAsCode4WithTheServersTextAndNoServerAs3() throws Exception {
		HeroData hero = new HeroData();
		hero.id = 99;
		assertEquals(4, run(new GetHeroInfoTask(this, "getHeroInfo"), ctx, hero));
		assertEquals("nothing in heroes for this request", msg);
		UserInfo.getCurretnUser().sessionId = "";
		UserInfo.getCurretnUser().jsession = "";
		assertEquals("please log in", run(new GetMyChaseProgramTask(this), ctx, new ChaseRequest(), new ChaseParser()));
		serveAt("http://127.0.0.1:1/");
		assertEquals(3, run(new LeagueListTask(this, "matchList", false), ctx, new ArrayList<League>(), 1, 0, 20));
	}

	@Test
	public void aWriteIsSeenByTheNextRead() throws Exception {
		Team team = new Team();
		assertEquals(2, run(new FollowTeamTask(this, "matchTeamSupport"), ctx, team, 1, "dev"));
		run(new TeamDetailTask(this, "matchTeamDetail"), ctx, team, 1, "dev", 1);
		assertTrue(team.followed);
		assertEquals(11, team.followings);

		Shake shake = new Shake(); // event 1: one chance, every shake wins
		run(new ShakeAddTask(this, "shakeAdd", false), ctx, shake, 1, "dev");
		assertTrue(shake.isWin);
		run(new ShakeAddTask(this, "shakeAdd", false), ctx, shake, 1, "dev");
		assertFalse(shake.canShake);
		assertEquals(2, run(new ShakeShareAddTask(this, "shakeShareAdd"), ctx, shake, 1, "dev", 2));
		run(new ShakeAddTask(this, "shakeAdd", false), ctx, shake, 1, "dev");
		assertTrue(shake.canShake);
		run(new InfoUploadTask(this, "inputWinInfo"), ctx, "Ann", "555", shake.prize.winId);
		ArrayList<Prize> prizes = new ArrayList<Prize>();
		run(new PrizeListTask(this, "userWinInfo", false), ctx, prizes, 0, 20, 1, "dev");
		assertEquals("Team T-shirt", prizes.get(0).name);
		assertFalse(prizes.get(0).hasInputInfo);
		assertTrue(prizes.get(1).hasInputInfo);

		new PlayVideoTask().execute(ctx, 104).get();
		RecommendVodProgramListParser vod = new RecommendVodProgramListParser();
		run(new RecommendVodProgramTask(), ctx, this, new RecommendVodProgramListRequest(), vod);
		assertEquals("1", vod.videos.get(3).playCount);

		UserInfo user = UserInfo.getCurretnUser();
		user.name = "Tess";
		user.passwd = "pw";
		assertEquals("", run(new RegisterTask(this), ctx, new RegisterRequest(), new LoginNewParser()));
		assertEquals(2, user.userId);
		user.level = "";
		assertEquals(2, run(new FeedBackTask(this, "feedbackAdd"), ctx, user.userId, "Nice app", "555"));
		assertEquals("1", user.level);
		run(new ChaseProgramTask(this), ctx, new ChaseAddRequest(102), new ResultParser());
		run(new GetMyChaseProgramTask(this), ctx, new ChaseRequest(), new ChaseParser());
		assertEquals("Spring Cup semi-final", user.chases.get(0).programName);
		run(new ChaseDeleteTask(this), ctx, new ChaseDeleteRequest("102"), new ResultParser());
		run(new GetMyChaseProgramTask(this), ctx, new ChaseRequest(), new ChaseParser());
		assertEquals(0, user.chases.size());

		run(new SendCommentTask(this), ctx, new JSONRequest() {
			public String make() {
				return "{method:'talkAdd',topicId:1101,content:'Well played',sessionId:'" + UserInfo.getCurretnUser().sessionId + "'}";
			}
		}, new ResultParser());
		ArrayList<CommentData> talks = new ArrayList<CommentData>();
		run(new GetCommentListTask(this, "talkList", false), ctx, talks, 1101L, 0L, 0, 20);
		assertEquals("Tess", talks.get(1).userName);

		SinaData.id = "42";
		SinaData.accessToken = "token";
		assertEquals("", run(new BindAccountTask(this), ctx, new BindAddRequest(), new BindAddParser()));
		assertTrue(SinaData.isSinaBind);
		UserModify.current().signFlag = 1;
		UserModify.current().sign = "Here to win";
		run(new UserUpdateTask(this), ctx, new UserUpdateRequest(), new UserUpdateParser());
		assertEquals("", msg);
		assertTrue(new String(Files.readAllBytes(new File(store, "users.json").toPath())).contains("Here to win"));
		assertEquals(2, run(new UploadPushInfoTask(this, "uploadPushInfo"), ctx, 3, "2", "channel-7"));
		assertEquals(2, run(new LogoffTask(this, "cancel"), ctx));
		assertEquals("please log in", run(new BindDeleteTask(this), ctx, new BindDeleteRequest(), new ResultParser()));
	}

	@Override
	public void onNetEnd(int code, String errMsg, String method, boolean isLoadMore) {
		end = code;
		msg = errMsg;
		done = true;
	}

	@Override
	public void onNetEnd(String result, String method) {
		end = result;
		done = true;
	}

	@Override
	public void onNetBegin(String method, boolean isLoadMore) {
	}

	@Override
	public void onCancel(String method, boolean isLoadMore) {
	}

	@Override
	public void onNetBegin(String method) {
	}

	@Override
	public void onNetEnd(String result, String method, int select) {
	}

	@Override
	public void onCancel(String method) {
	}
}
