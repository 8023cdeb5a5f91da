/*
 * Covers the screens reached from the recommend page and the side menu. Banners open by type: 14
 * opens a news zone, 12 a web page and 15 the league list. News zone objects open article, video
 * or picture screens, and there are live channels and a recommended apps list. Each test stores
 * only the rows it needs, then drives the screens with taps and item clicks and reads the intents
 * they start. Playback is checked only through the player intent and its extras.
 */
package com.torsazo.talktvgame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.fragment.LiveFragment;
import com.torsazo.talktvgame.fragment.RecommendFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The recommend page's news, web and league banners, live channels, recommended apps. */
public class PagesTest extends BrowseTestBase {

	/**
	 * The player class name, compared with the component of each play intent.
	 */
	private static final String PLAYER = "com.torsazo.talktv.videoplayer.ui.PlayerActivity";

	@Test
	public void newsZoneOpensEachKindOfNewsAndItsComments() throws Exception {
		// Both banners are type 14 and open a news zone by objectId. Zone 9 is not stored, which
		// the end of the test uses for the error case.
		store("recommend", "[{'objectId':4,'name':'Cup news','type':14},{'objectId':9,'name':'Gone','type':14}]");
		// Zone 4 has one focus entry and three objects of types 1, 2 and 3. The type decides
		// whether a tap opens the article, video or picture screen.
		store("zones", "[{'id':4,'focus':[{'objectId':1,'type':1,'name':'Top story'}],'object':[{'id':1,'title':'Article',"
				+ "'type':1,'talkCount':2},{'id':2,'title':'Video','type':2},{'id':3,'title':'Pictures','type':3}]}]");
		store("news", "[{'objectId':1,'name':'Article','topicId':501,'talkCount':2,'play':[],'pic':[{'content':'Hi\uff01','pic':'a.jpg'}]},"
				+ "{'objectId':2,'name':'Video','pic':[{'content':'Clip'}],'play':[{'name':'Clip','video':'v.mp4'}]},"
				+ "{'objectId':3,'name':'Pictures','talkCount':5,'pic':[{'content':'One','pic':'1.jpg'},{'content':'Two','pic':'2.jpg'}]}]"); // no play
		RecommendFragment home = openHome();
		AdapterView<?> banners = (AdapterView<?>) home.getView().findViewById(R.id.pic_view);
		banners.performItemClick(null, 0, 0);
		NewsZoneActivity zone = next(home.getActivity(), NewsZoneActivity.class);
		assertEquals("Cup news", zone.getTitle().toString());
		final ListView rows = (ListView) zone.findViewById(R.id.wangyi_list);
		await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 4); // the focus item, then three objects
		assertEquals("Top story", text(rows.getAdapter().getView(0, null, rows), R.id.item_txt));

		tapRow(rows, 1);
		final NewsPicActivity article = next(zone, NewsPicActivity.class);
		await(() -> article.findViewById(R.id.outer).getVisibility() == View.VISIBLE);
		assertEquals("Hi!", text(article, R.id.emergency_rim_detail_txt)); // full-width text made half-width
		// Each screen spaces its comment count differently: two spaces here, one on the pictures
		// screen and three on the video screen.
		assertEquals("Comments  ( 2 )", text(article, R.id.emergency_rim_frame_txt));
		article.findViewById(R.id.emergency_rim_bottom_frame).performClick();
		// The article's topicId 501 is what CommentActivity receives.
		assertEquals(501L, next(article, CommentActivity.class).getIntent().getLongExtra("topicId", 0));

		tapRow(rows, 2);
		final NewsVideoActivity video = next(zone, NewsVideoActivity.class);
		await(() -> video.findViewById(R.id.outer).getVisibility() == View.VISIBLE);
		video.findViewById(R.id.emergency_pic_btn).performClick();
		Intent play = nextIntent(video);
		assertEquals(PLAYER, play.getComponent().getClassName());
		assertEquals("v.mp4", play.getStringExtra("videoPathN"));

		tapRow(rows, 3);
		final NewsShowPicActivity pictures = next(zone, NewsShowPicActivity.class);
		await(() -> pictures.findViewById(R.id.emergency_image_comment_detail).getVisibility() == View.VISIBLE);
		// The caption is prefixed with the position and the total, "(1 / 2)" for the first of two
		// pictures.
		assertEquals("(1 / 2)One", text(pictures, R.id.emergency_image_comment_detail));
		assertEquals("Comments ( 5 )", text(pictures, R.id.emergency_image_frame_txt));

		banners.performItemClick(null, 1, 0); // a zone the server does not have
		final NewsZoneActivity gone = next(home.getActivity(), NewsZoneActivity.class);
		await(() -> gone.findViewById(R.id.err_text).getVisibility() == View.VISIBLE);
		assertEquals(gone.getString(R.string.loading_err_text), text(gone, R.id.err_text));
	}

	@Test
	public void videoNewsWithNoTextOrClipShowsWithoutSpinnerAndIgnoresPlay() throws Exception {
		store("news", "[{'objectId':2,'name':'Video','talkCount':1}]");
		Bundle bundle = new Bundle();
		bundle.putInt("objectId", 2);
		bundle.putInt("type", 2);
		// objectId 2 and type 2 are passed inside the bundle extra.
		final NewsVideoActivity video = Robolectric.buildActivity(NewsVideoActivity.class, new Intent().putExtra("bundle", bundle)).setup().get();
		await(() -> video.findViewById(R.id.outer).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, video.findViewById(PROGRESS).getVisibility());
		assertEquals("Comments   ( 1 )", text(video, R.id.emergency_rim_frame_txt));
		video.findViewById(R.id.emergency_pic_btn).performClick();
		// A null next intent means the tap started nothing.
		assertNull(nextIntent(video));
	}

	@Test
	public void webAndLeagueBannersOpenThePageAndTheLeagues() throws Exception {
		// The type 12 banner carries a url that the web view loads; the type 15 banner opens the
		// league list.
		store("recommend", "[{'name':'Cup site','type':12,'url':'http://news.example/cup'},{'name':'Leagues','type':15}]");
		store("leagues", "[{'id':1,'gameType':1,'name':'Spring Cup','canClick':true}]");
		RecommendFragment home = openHome();
		AdapterView<?> banners = (AdapterView<?>) home.getView().findViewById(R.id.pic_view);
		banners.performItemClick(null, 0, 0);
		WebBrowserActivity web = next(home.getActivity(), WebBrowserActivity.class);
		assertEquals("Cup site", web.getTitle().toString());
		assertEquals("http://news.example/cup", shadowOf((WebView) web.findViewById(R.id.wbb)).getLastLoadedUrl());

		banners.performItemClick(null, 1, 0);
		LeagueActivity leagues = next(home.getActivity(), LeagueActivity.class);
		final ListView rows = ((PullToRefreshListView) leagues.findViewById(R.id.ptrListView)).getRefreshableView();
		// There are three rows for one league, which sits at position 1.
		await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
		tapRow(rows, 1);
		// Tapping the league passes its id 1 as leagueId in the bundle extra.
		assertEquals(1, nextIntent(leagues).getBundleExtra("bundle").getInt("leagueId"));
	}

	@Test
	public void liveChannelOpensThePlayerUnlessItHasNoSource() throws Exception {
		store("channels", "[{'id':1,'name':'Cup live','shortIntro':'A vs B','play':[{'videoPath':'http://live.example/1'}]},"
				+ "{'id':2,'name':'Offline'}]");
		LiveFragment live = (LiveFragment) openMenuRow(R.string.menu_live, LiveFragment.class.getName());
		final ListView rows = ((PullToRefreshListView) live.getView().findViewById(R.id.ptrListView)).getRefreshableView();
		// There are four rows for two channels, read at positions 1 and 2.
		await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 4);
		assertEquals("A vs B", text(rows.getAdapter().getView(1, null, rows), R.id.versus));
		tapRow(rows, 1);
		Intent play = nextIntent(live.getActivity());
		assertEquals(PLAYER, play.getComponent().getClassName());
		assertEquals("http://live.example/1", play.getStringExtra("videoPathN"));
		// A live channel is sent as playType 1; the history replays in PlayHistoryActivityTest use
		// 2 and 3.
		assertEquals(1, play.getIntExtra("playType", 0));
		tapRow(rows, 2);
		assertEquals("This video cannot be played", toast());
	}

	@Test
	public void recommendedAppStartsWhenInstalledElseDownloads() throws Exception {
		store("apps", "[{'id':1,'name':'Calendar','identifyName':'com.example.cal','downloadUrl':'http://dl.example/cal.apk'},"
				+ "{'id':2,'name':'Scores','identifyName':'com.example.scores','downloadUrl':'http://dl.example/scores.apk'}]");
		// Registers a launcher activity only for com.example.cal, so Calendar counts as installed
		// and Scores does not.
		ResolveInfo launcher = new ResolveInfo();
		launcher.activityInfo = new ActivityInfo();
		launcher.activityInfo.packageName = "com.example.cal";
		launcher.activityInfo.name = "com.example.cal.Main";
		SlidingMainActivity main = Robolectric.buildActivity(SlidingMainActivity.class).setup().get();
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.cal"), launcher);
		// The app list is opened from a view inside the fragment in second_content.
		main.getSupportFragmentManager().findFragmentById(R.id.second_content).getView().findViewById(R.id.appRecommend).performClick();
		RecommendAppActivity apps = next(main, RecommendAppActivity.class);
		final ListView rows = (ListView) apps.findViewById(R.id.listView);
		await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
		assertEquals("Scores", text(rows.getAdapter().getView(1, null, rows), R.id.name));
		tapRow(rows, 0);
		// For the installed app, the intent targets its package.
		assertEquals("com.example.cal", nextIntent(apps).getComponent().getPackageName());
		tapRow(rows, 1);
		Intent download = nextIntent(apps);
		// For the app that is not installed, an ACTION_VIEW intent opens its downloadUrl.
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://dl.example/scores.apk", download.getDataString());
	}

	/**
	 * Opens the recommend page with "0" and waits until the banner view has an adapter, so item
	 * clicks land on loaded banners.
	 */
	private static RecommendFragment openHome() throws Exception {
		final RecommendFragment home = (RecommendFragment) openMenuRow(R.string.menu_recommend, "0");
		await(() -> ((AdapterView<?>) home.getView().findViewById(R.id.pic_view)).getAdapter() != null);
		return home;
	}
}
