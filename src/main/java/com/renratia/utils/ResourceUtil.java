/*
 * Looks up resources in the app's own package by entry name at run time, not through generated R
 * fields. Name constants gather the entry names the program uses, and a static table pairs many of
 * them with a resource type. The lookup methods turn a name and a type into an identifier, string
 * or boolean. A missing string comes back as empty text, while a missing boolean raises an
 * exception. The expansion-path helper builds on the string lookup by splitting one
 * comma-separated string resource.
 */
package com.renratia.utils;

import android.content.Context;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

public class ResourceUtil {
	
	/**
	 * Uppercase type labels; unlike DefType, their toString() names do not match Android's
	 * lowercase resource type names, so they cannot be passed to getIdentifier as they are.
	 */
	public enum ResourceType {
		STRING, BOOL, LAYOUT, INTEGER, ANIM, ID, DRAWABLE, STYLE
	}

	/**
	 * The lowercase constant names matter: getResourceIdentifier passes toString() straight to
	 * Resources.getIdentifier as the type name, so drawable yields "drawable".
	 */
	public enum DefType {
		integer,
		layout,
		anim,
		id,
		drawable,
		style,
		string,
		bool,
		assets,
		raw
	}

    /**
     * Entry names of configuration resources, read by name through the lookups below;
     * custom_expansion_locations names the comma-separated string that getCustomExpansionFilePaths
     * splits.
     */
    public static final String custom_expansion_locations = "custom_expansion_locations";
    public static final String google_play_license_key = "google_play_license_key";
    public static final String mixpanel_app_name = "mixpanel_app_name";
    public static final String mixpanel_token = "mixpanel_token";
    public static final String build_for_amazon = "build_for_amazon";
    public static final String build_for_ziosk = "build_for_ziosk";
    public static final String is_system_app = "is_system_app";
    public static final String uses_apk_expansion = "uses_apk_expansion";
    public static final String is_landscape_app = "is_landscape_app";
    public static final String disable_crashlytics = "disable_crashlytics";
    public static final String kindle_free_time_unlimited = "kindle_free_time_unlimited";
    public static final String more_apps_enabled = "more_apps_enabled";
    public static final String adjust_app_token = "adjust_app_token";
    public static final String adjust_production_environment = "adjust_production_environment";
    public static final String needs_sensitive_landscape_orientation = "needs_sensitive_landscape_orientation";
    public static final String unity_54 = "unity_54";

    /**
     * Entry names of drawable resources, typed as drawable in the table below.
     */
    public static final String loader_back = "loader_back";
    public static final String loader_middle = "loader_middle";
    public static final String loader_front = "loader_front";
    public static final String forparents = "forparents";
    public static final String settings = "settings";
    public static final String backbutton = "backbutton";
    public static final String homebutton = "homebutton";

    /**
     * Entry names of layouts, view ids, animations, strings and a style. The fields
     * video_playback_close and video_playback_closebutton hold the same text, so both name one
     * resource.
     */
    public static final String activity_video_playback = "activity_video_playback";
    public static final String activity_texture_video = "activity_texture_video";
    public static final String video_playback = "video_playback";
    public static final String video_texture_container = "video_texture_container";
    public static final String video_texture_close = "video_texture_close";
    public static final String video_playback_close = "video_playback_close";
    public static final String video_playback_closebutton_two = "video_playback_close_two";
    public static final String video_texture_touchreceiver = "video_texture_touchreceiver";
    public static final String video_texture_surface = "video_texture_surface";
    public static final String video_playback_rootlayout = "video_playback_rootlayout";
    public static final String video_rootlayout = "video_rootlayout";
    public static final String none = "none";
    public static final String fade_in = "fade_in";
    public static final String fade_out = "fade_out";
    public static final String video_playback_closebutton = "video_playback_close";
    public static final String unlicensed_title = "unlicensed.title";
    public static final String unlicensed_message = "unlicensed.message";
    public static final String unlicensed_positive = "unlicensed.positive";
    public static final String unlicensed_negative = "unlicensed.negative";
    public static final String error_title = "error.title";
    public static final String error_neutral = "error.neutral";
    public static final String activity_renratia_native = "activity_renratia_native";
    public static final String promo_tile = "promo_tile";
    public static final String activity_renratia_webview = "activity_renratia_webview";
    public static final String activity_video_callback = "activity_video_callback";
    public static final String toca_promotile = "toca_promotile";
    public static final String toca_webview = "toca_webview";
    public static final String downloader = "downloader";
    public static final String downloadingTextView = "downloadingTextView";
    public static final String downloadingProgress = "downloadingProgress";
    public static final String tb_webview = "tb_webview";
    public static final String tb_homebutton = "tb_homebutton";
    public static final String defaultswitch = "defaultswitch";
    public static final String defaultswitch_checkbox = "defaultswitch_checkbox";
    public static final String video = "video";
    public static final String webview = "webview";
    public static final String TocaGrowToolWebViewFullScreenTheme = "TocaGrowToolWebViewFullScreenTheme";
    public static final String video_input_receiver = "video_input_receiver";
    public static final String native_player_container = "native_player_container";
    public static final String intro_video = "intro_video";

    /**
     * Maps an entry name to its resource type; a key holds one type, so a name put for two types
     * keeps only the last one put.
     */
    private static Map<String, DefType> resourceTypeMap = new HashMap<String, DefType>();
    
    static {
        // Filled once when the class loads, grouped by type: configuration values, then
        // animations, layouts, ids, strings, drawables and the style.
        resourceTypeMap.put(google_play_license_key, DefType.string);
        resourceTypeMap.put(intro_video, DefType.string);
        resourceTypeMap.put(adjust_app_token, DefType.string);
        resourceTypeMap.put(adjust_production_environment, DefType.bool);
        resourceTypeMap.put(mixpanel_app_name, DefType.string);
        resourceTypeMap.put(mixpanel_token, DefType.string);
        resourceTypeMap.put(build_for_amazon, DefType.bool);
        resourceTypeMap.put(is_system_app, DefType.bool);
        resourceTypeMap.put(uses_apk_expansion, DefType.bool);
        resourceTypeMap.put(is_landscape_app, DefType.bool);
        resourceTypeMap.put(disable_crashlytics, DefType.bool);
        resourceTypeMap.put(kindle_free_time_unlimited, DefType.bool);
        resourceTypeMap.put(more_apps_enabled, DefType.bool);

		resourceTypeMap.put(fade_in, DefType.anim);
		resourceTypeMap.put(fade_out, DefType.anim);
		resourceTypeMap.put(none, DefType.anim);

        resourceTypeMap.put(downloader, DefType.layout);
        resourceTypeMap.put(activity_renratia_webview, DefType.layout);
        resourceTypeMap.put(defaultswitch, DefType.layout);
        resourceTypeMap.put(activity_video_callback, DefType.layout);
        resourceTypeMap.put(webview, DefType.layout);
        resourceTypeMap.put(promo_tile, DefType.layout);
        resourceTypeMap.put(activity_renratia_native, DefType.layout);
        
        resourceTypeMap.put(downloadingTextView, DefType.id);
        resourceTypeMap.put(downloadingProgress, DefType.id);
        resourceTypeMap.put(tb_webview, DefType.id);
        resourceTypeMap.put(tb_homebutton, DefType.id);
        // defaultswitch was already put as a layout above; this put replaces that entry, so the
        // table reports id for that name.
        resourceTypeMap.put(defaultswitch, DefType.id);
        resourceTypeMap.put(defaultswitch_checkbox, DefType.id);
        resourceTypeMap.put(video, DefType.id);
        resourceTypeMap.put(toca_webview, DefType.id);
        resourceTypeMap.put(toca_promotile, DefType.id);
        resourceTypeMap.put(video_input_receiver, DefType.id);
        resourceTypeMap.put(native_player_container, DefType.id);
        
        resourceTypeMap.put(unlicensed_title, DefType.string);
        resourceTypeMap.put(unlicensed_message, DefType.string);
        resourceTypeMap.put(unlicensed_positive, DefType.string);
        resourceTypeMap.put(unlicensed_negative, DefType.string);
        resourceTypeMap.put(error_title, DefType.string);
        resourceTypeMap.put(error_neutral, DefType.string);
        
        resourceTypeMap.put(loader_back, DefType.drawable);
        resourceTypeMap.put(loader_middle, DefType.drawable);
        resourceTypeMap.put(loader_front, DefType.drawable);
        resourceTypeMap.put(forparents, DefType.drawable);
        resourceTypeMap.put(settings, DefType.drawable);
        resourceTypeMap.put(backbutton, DefType.drawable);
        resourceTypeMap.put(homebutton, DefType.drawable);

        resourceTypeMap.put(TocaGrowToolWebViewFullScreenTheme, DefType.style);
    }

    public final static void LogResourceUtil(final Context ctx) {
	}
    
    /**
     * Returns Android's numeric id for the named entry in this package, or 0 when no entry of that
     * name and type exists; e.g. ("settings", DefType.drawable) searches for drawable/settings.
     */
    public static Integer getResourceIdentifier(Context ctx, String res, DefType type) {
        return ctx.getResources().getIdentifier(res, type.toString(), ctx.getPackageName());
    }
    
    /**
     * Starts from empty text so a missing entry yields "" and not an exception: getIdentifier
     * returns 0 for an unknown name, getString(0) throws Resources.NotFoundException, and the
     * catch absorbs it.
     */
    public static String getResourceString(Context ctx, String id) {
        String result = "";
        try {
            result = ctx.getResources().getString(ctx.getResources().getIdentifier(id, "string", ctx.getPackageName()));
        } catch (Resources.NotFoundException e) {
            result = "";
        }
        return result;
    }
    
    /**
     * Has no catch, so an unknown name gives id 0 and getBoolean throws
     * Resources.NotFoundException to the caller; the bool entry has to exist.
     */
    public static Boolean getResourceBoolean(Context ctx, String id) {
        return ctx.getResources().getBoolean(ctx.getResources().getIdentifier(id, "bool", ctx.getPackageName()));
    }
    
    /**
     * Splits on commas after trimming only the outer whitespace: " a,b " gives ["a","b"], while
     * "a, b" gives ["a"," b"], keeping the inner space.
     */
    public static String[] getCustomExpansionFilePaths(Context ctx) {
        String filePathString = getResourceString(ctx, custom_expansion_locations);
        String[] result;
        
        if (filePathString == null) {
            result = new String[0];
        } else {
            // A missing resource reaches here as "", and splitting it yields an array holding one
            // empty element, not an empty array.
            result = filePathString.trim().split(",");
        }
        
        return result;
    }
}
