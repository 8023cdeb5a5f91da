/*
 * Walks the hero and item screens against one set of stored rows, filled before each test. A hero
 * row opens HeroDetailActivity, whose tabs show the intro and skills, the skill-point rows, the
 * videos and the equipment stage, plus a comment link. An equipment icon opens
 * EquipDetailActivity, and items link both to what they build into and to what they need. An item
 * screen opened from a hero adds FLAG_ACTIVITY_SINGLE_TOP to its next hop, while one opened from
 * the shop leaves it off on the first hop, so later hops reach the top screen through newIntent.
 * Other tests cover replies served from the disk cache once the server stops, and the state kept
 * across recreation.
 */
package com.torsazo.talktvgame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.torsazo.talktvdota2.R;
import com.torsazo.talktvgame.adapter.EquipShopListAdapter;
import com.torsazo.talktvgame.fragment.EquipShopFragment;
import com.torsazo.talktvgame.fragment.HerosAttributeFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Heroes and items: hero lists, the hero's three tabs, the item shop, item details, the disk cache. */
public class HeroesAndItemsTest extends BrowseTestBase {

	/**
	 * Passed to openMenuRow as the second argument for the item shop, where the hero page passes
	 * "1" instead.
	 */
	private static final String SHOP = EquipShopFragment.class.getName();

	/**
	 * Runs before every test, so all tests see the same shop, two heroes, two npcs and two items.
	 * Only Guard has full details; Archer has just an id, a name and a topic.
	 */
	@Before
	public void fillStore() throws Exception {
		// Builds twelve icon entries. With 12 entries the hero screen is expected to show three
		// skill-point rows, labelled from LV01-05 to LV11-12.
		StringBuilder icons = new StringBuilder();
		for (int i = 0; i < 12; i++) {
			// Puts a comma before every entry except the first, so the result is a valid JSON
			// array body.
			icons.append(i > 0 ? "," : "").append("{'url':'p.png'}");
		}
		store("shops", "[{'id':1,'type':1,'name':'Strength','icon':'s.png'}]");
		store("heroes", "[{'id':5,'shopId':1,'name':'Guard','strength':'22','topicId':300,'introduction':'A tank',"
				+ "'skill':[{'name':'Bash','useMode':1,'shortKey':'Q','level':[{'level':1,'introduction':'1 s'}]}],"
				+ "'icon':[" + icons + "],'stage':[{'name':'Start','description':'Early','equip':[{'id':1,'icon':'e.png'}]}],"
				+ "'video':[{'programId':9,'subProgramId':91,'name':'Guide 1','video':'v1'},{'programId':9,'subProgramId':92,'name':'Guide 2','video':'v2'}]},"
				+ "{'id':6,'shopId':1,'name':'Archer','topicId':301}]");
		store("npcs", "[{'id':1,'name':'Home shop'},{'id':2,'name':'Secret shop'}]");
		// Sword builds into Blade and Blade needs Sword, so each detail screen links to the other.
		// The two npcIds put them in two different shop groups, which is why the shop shows 2
		// groups.
		store("equips", "[{'id':1,'npcId':1,'name':'Sword','money':'450','introduction':'Sharp','upEquip':[{'id':2,'name':'Blade','money':'2500'}]},"
				+ "{'id':2,'npcId':2,'name':'Blade','money':'2500','introduction':'Big','needEquip':[{'id':1,'name':'Sword','money':'450'}]}]");
	}

	@Test
	public void heroListOpensTheHeroTabsWhoseItemOpensItsDetail() throws Exception {
		HeroDetailActivity hero = openHero(R.id.one, "Guard");
		final ViewGroup points = (ViewGroup) hero.findViewById(R.id.layout_point);
		final ViewGroup videos = (ViewGroup) hero.findViewById(R.id.layout_hero_videos);
		final View intro = hero.findViewById(R.id.ScrollView);
		// All three conditions are awaited together, since the intro, the three point rows and the
		// two stored videos fill in separately.
		await(() -> intro.getVisibility() == View.VISIBLE && points.getChildCount() == 3 && videos.getChildCount() == 2);
		assertTrue(text(hero, R.id.info_l).contains("Strength: 22"));
		assertEquals(2, ((ViewGroup) hero.findViewById(R.id.layout_hero_detail)).getChildCount()); // intro text and one skill
		assertEquals("LV01-05", text(points.getChildAt(0), R.id.point_level));
		assertEquals("LV11-12", text(points.getChildAt(2), R.id.point_level));

		hero.findViewById(R.id.videos).performClick();
		assertEquals(View.VISIBLE, videos.getVisibility());
		assertEquals(View.GONE, hero.findViewById(R.id.layout_hero_detail).getVisibility());
		// Taps the second video, so the intent must carry that video's path "v2" and position 1,
		// not the first video's.
		videos.getChildAt(1).findViewById(R.id.video_text).performClick();
		Intent play = nextIntent(hero);
		assertEquals("com.torsazo.talktv.videoplayer.ui.PlayerActivity", play.getComponent().getClassName());
		assertEquals("v2", play.getStringExtra("videoPathN"));
		assertEquals(1, play.getSerializableExtra("mPosition"));

		hero.findViewById(R.id.comment).performClick();
		Intent comment = nextIntent(hero);
		assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
		// The comment screen gets the hero's topicId 300 and its id 5 as programId.
		assertEquals(300L, comment.getLongExtra("topicId", 0));
		assertEquals(5L, comment.getLongExtra("programId", 0));

		hero.findViewById(R.id.equip).performClick();
		((ViewGroup) hero.findViewById(R.id.layout_equip)).findViewById(R.id.point_icon).performClick();
		EquipDetailActivity item = next(hero, EquipDetailActivity.class);
		awaitItem(item, "Sword\nCost: 450");
		// Sword needs no items, so the container of the needs layout is hidden, while the
		// builds-into layout holds Blade.
		assertEquals(View.GONE, ((View) item.findViewById(R.id.layout_equip_need).getParent()).getVisibility());
		((ViewGroup) item.findViewById(R.id.layout_equip_up)).findViewById(R.id.equip_icon).performClick();
		Intent up = nextIntent(item);
		assertEquals(2, up.getIntExtra("id", 0));
		assertTrue((up.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0); // opened from an item screen
	}

	@Test
	public void itemShopOpensItemsThatOpenTheItemsTheyNeedAndBuild() throws Exception {
		EquipShopFragment shop = (EquipShopFragment) openMenuRow(R.string.menu_wupin, SHOP);
		final ExpandableListView list = (ExpandableListView) shop.getView().findViewById(R.id.listView);
		await(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertTrue(adapter instanceof EquipShopListAdapter);
		assertEquals(2, adapter.getGroupCount());
		// Group 0 is the shop with npcId 1, which holds only Sword, and its first child row is
		// padded out to four cells.
		View cells = adapter.getChildView(0, 0, true, null, list);
		assertEquals(4, ((ViewGroup) cells).getChildCount()); // one item and three fillers
		((ViewGroup) cells).getChildAt(0).performClick();
		EquipDetailActivity item = next(shop.getActivity(), EquipDetailActivity.class);
		awaitItem(item, "Sword\nCost: 450");
		((ViewGroup) item.findViewById(R.id.layout_equip_up)).findViewById(R.id.equip_icon).performClick();
		Intent up = nextIntent(item);
		assertEquals(0, up.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP); // the first hop opens a new screen

		// Launches the Blade screen from the captured intent, so the hop onward from a second item
		// screen can be checked.
		ActivityController<EquipDetailActivity> second = Robolectric.buildActivity(EquipDetailActivity.class, up).setup();
		awaitItem(second.get(), "Blade\nCost: 2500");
		((ViewGroup) second.get().findViewById(R.id.layout_equip_need)).findViewById(R.id.equip_icon).performClick();
		Intent need = nextIntent(second.get());
		assertTrue((need.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
		second.newIntent(need); // the top screen shows the needed item
		awaitItem(second.get(), "Sword\nCost: 450");
	}

	/**
	 * The first pass opens Sword and Guard while the server is up. After server.stop, the same
	 * screens still fill in from the disk cache, but Archer, never fetched before, shows the
	 * loading error.
	 */
	@Test
	public void heroAndItemRepliesComeFromTheDiskCacheWhenTheServerIsDown() throws Exception {
		awaitItem(openItemFromShop(), "Sword\nCost: 450");
		HeroDetailActivity loaded = openHero(R.id.one, "Guard");
		await(() -> loaded.findViewById(R.id.ScrollView).getVisibility() == View.VISIBLE);
		server.stop();

		awaitItem(openItemFromShop(), "Sword\nCost: 450");
		final HeroDetailActivity hero = openHero(R.id.one, "Guard");
		final ViewGroup points = (ViewGroup) hero.findViewById(R.id.layout_point);
		await(() -> hero.findViewById(R.id.ScrollView).getVisibility() == View.VISIBLE && points.getChildCount() == 3);
		assertTrue(text(hero, R.id.info_l).contains("Strength: 22"));

		final HeroDetailActivity uncached = openHero(R.id.two, "Archer");
		await(() -> uncached.findViewById(R.id.err_text).getVisibility() == View.VISIBLE);
		assertEquals(uncached.getString(R.string.loading_err_text), text(uncached, R.id.err_text));
		uncached.findViewById(R.id.comment).performClick(); // its topic never arrived
		// The hero's topic never arrived, so the comment button shows a toast instead of opening
		// CommentActivity with no topic.
		assertEquals("Still loading, try again shortly", toast());
	}

	@Test
	public void itemAskedForWhileAnotherLoadsAndItemAndHeroAfterRecreationShowTheirOwn() throws Exception {
		// Only create() runs, so the load for id 1 is still pending when newIntent asks for id 2.
		// The screen must end on Blade and must not be overwritten by Sword arriving late.
		ActivityController<EquipDetailActivity> item = Robolectric.buildActivity(EquipDetailActivity.class,
				new Intent().putExtra("id", 1).putExtra("mode", "singleTop")).create();
		item.newIntent(new Intent().putExtra("id", 2).putExtra("mode", "singleTop")); // before Sword arrives
		awaitItem(item.get(), "Blade\nCost: 2500");
		// After recreation the screen must still show Blade, the last item asked for, not id 1
		// from the intent it started with.
		awaitItem(item.recreate().get(), "Blade\nCost: 2500");
		ActivityController<HeroDetailActivity> hero = Robolectric.buildActivity(HeroDetailActivity.class,
				new Intent().putExtra("programId", 5L).putExtra("programName", "Guard")).setup();
		// The hero title, taken from programName, must survive recreation.
		assertEquals("Guard", hero.recreate().get().getTitle().toString());
	}

	/**
	 * Goes through the hero page, so the intent built by the list row is the one tested. slot
	 * picks the hero cell in the first row: R.id.one is Guard and R.id.two is Archer.
	 */
	private HeroDetailActivity openHero(int slot, String name) throws Exception {
		HerosAttributeFragment page = (HerosAttributeFragment) openMenuRow(R.string.menu_five, "1");
		final ExpandableListView list = (ExpandableListView) page.getView().findViewById(R.id.expandableListView);
		await(() -> list.getExpandableListAdapter() != null);
		View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
		row.findViewById(slot).performClick();
		HeroDetailActivity hero = next(page.getActivity(), HeroDetailActivity.class);
		assertEquals(name, hero.getTitle().toString());
		return hero;
	}

	private EquipDetailActivity openItemFromShop() throws Exception {
		EquipShopFragment shop = (EquipShopFragment) openMenuRow(R.string.menu_wupin, SHOP);
		final ExpandableListView list = (ExpandableListView) shop.getView().findViewById(R.id.listView);
		await(() -> list.getExpandableListAdapter() != null);
		((ViewGroup) list.getExpandableListAdapter().getChildView(0, 0, true, null, list)).getChildAt(0).performClick();
		return next(shop.getActivity(), EquipDetailActivity.class);
	}

	/**
	 * Waits until the content view is visible and the name field matches. The name field holds the
	 * item name and its cost on two lines, as in "Sword\nCost: 450".
	 */
	private static void awaitItem(final EquipDetailActivity item, final String name) throws Exception {
		await(() -> item.findViewById(R.id.content).getVisibility() == View.VISIBLE && name.equals(text(item, R.id.equip_name)));
	}
}
