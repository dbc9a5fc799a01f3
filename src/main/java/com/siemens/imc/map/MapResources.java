/*
 * Groups fixed int constants by resource kind in nested classes. The drawable values are passed as
 * resource ids to BitmapFactory.decodeResource when pins are drawn. Because they are static final
 * primitives, the compiler inlines them into callers, so a caller must be recompiled to pick up a
 * changed value.
 */
package com.siemens.imc.map;

public final class MapResources {
	/**
	 * The pin drawing code picks one of these by pin colour and decodes it on each draw.
	 * pin_selected is drawn behind a selected pin that has no text.
	 */
	public static final class DrawableResources {
		public static final int configure = 2130837518;
		public static final int crosshair_blue = 2130837519;
		public static final int crosshair_red = 2130837520;
		public static final int current_location = 2130837521;
		public static final int destinationflag = 2130837522;
		public static final int lift_down = 2130837528;
		public static final int lift_up = 2130837529;
		public static final int pin_blue = 2130837533;
		public static final int pin_green = 2130837534;
		public static final int pin_purple = 2130837535;
		public static final int pin_red = 2130837536;
		public static final int pin_selected = 2130837537;
	}

	/**
	 * A single constant for the map view menu.
	 */
	public static final class MenuResources {
		public static final int mapview = 2131361797;
	}

	/**
	 * Several names here, such as cache_size, settings and my_position, also appear in
	 * StringResources with different values, so always qualify them by their nested class.
	 */
	public static final class IdResources {
		public static final int cache_size = 2131427494;
		public static final int delete_indoor = 2131427496;
		public static final int delete_osm = 2131427495;
		public static final int downSize = 2131427469;
		public static final int fileName = 2131427468;
		public static final int fileName_lay = 2131427467;
		public static final int fileSize = 2131427470;
		public static final int filepro = 2131427471;
		public static final int my_position = 2131427493;
		public static final int settings = 2131427492;
	}

	/**
	 * String constants for the map preference entries. Most entries come as a base name plus a
	 * _summ variant, and the two server URL entries also have default value and prompt string
	 * variants.
	 */
	public static final class StringResources {
		public static final int cache_size = 2131099929;
		public static final int delete_indoor = 2131099942;
		public static final int delete_indoor_long = 2131099943;
		public static final int delete_osm = 2131099944;
		public static final int delete_osm_long = 2131099945;
		public static final int my_position = 2131099968;
		public static final int pref_autopos = 2131099991;
		public static final int pref_autopos_summ = 2131099992;
		public static final int pref_density = 2131099993;
		public static final int pref_density_summ = 2131099994;
		public static final int pref_indoor = 2131099995;
		public static final int pref_indoor_icon = 2131099996;
		public static final int pref_indoor_icon_summ = 2131099997;
		public static final int pref_indoor_summ = 2131099998;
		public static final int pref_mapsettings = 2131099999;
		public static final int pref_naviserver_url = 2131100000;
		public static final int pref_naviserver_url_defaultvalue = 2131100001;
		public static final int pref_naviserver_url_promptstring = 2131100002;
		public static final int pref_naviserver_url_summ = 2131100003;
		public static final int pref_scale = 2131100004;
		public static final int pref_scale_summ = 2131100005;
		public static final int pref_scaleunit = 2131100006;
		public static final int pref_scaleunit_summ = 2131100007;
		public static final int pref_show_loc = 2131100008;
		public static final int pref_show_loc_summ = 2131100009;
		public static final int pref_tileborder = 2131100010;
		public static final int pref_tileborder_summ = 2131100011;
		public static final int pref_tilelabels = 2131100012;
		public static final int pref_tilelabels_summ = 2131100013;
		public static final int pref_tileserver_url = 2131100014;
		public static final int pref_tileserver_url_defaultvalue = 2131100015;
		public static final int pref_tileserver_url_promptstring = 2131100016;
		public static final int pref_tileserver_url_summ = 2131100017;
		public static final int pref_zoom = 2131100018;
		public static final int pref_zoom_summ = 2131100019;
		public static final int pref_zoomsize = 2131100020;
		public static final int pref_zoomsize_summ = 2131100021;
		public static final int settings = 2131100045;
		public static final int size_gigapixel_tiles = 2131100046;
		public static final int size_indoor_tiles = 2131100047;
		public static final int size_osm_tiles = 2131100048;
	}

	/**
	 * The three index constants give positions in the MapCenterTarget array: lineColor is 0,
	 * lineWidth is 1 and circleRadius is 2. They stay correct only while the array keeps its three
	 * entries in the listed order.
	 */
	public static final class StyleableResources {
		public static final int MapCenterTarget_circleRadius = 2;
		public static final int MapCenterTarget_lineColor = 0;
		public static final int MapCenterTarget_lineWidth = 1;
		public static final int[] MapCenterTarget = new int[]{2130771968,
				2130771969,
				2130771970};
	}

	/**
	 * A single constant for the map preferences XML.
	 */
	public static final class XmlResources {
		public static final int mappreferences = 2130968576;
	}
}
