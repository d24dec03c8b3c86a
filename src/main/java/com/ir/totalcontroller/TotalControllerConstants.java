/*
 * Holds shared preference keys, intent extras, endpoints and regular expressions as implicitly
 * static final interface fields. The two server endpoints can be overridden by system properties
 * and otherwise fall back to the built-in defaults. The patterns classify button labels such as
 * volume, channel, power, play and mute.
 */
package com.ir.totalcontroller;

public interface TotalControllerConstants {			
	String TC_PREFS = "TotalControllerPrefs";
	String TC_COLOR_PREFS = "TotalControllerColorPrefs";
	String TC_FIRST = "first";
	String TC_COLOR_KEY = "Color";

	String TC_REMOTES_URL = System.getProperty("TC_REMOTES_URL", "http://remotes.example:9999/index.php/v4/remotes/");
  
	String TC_FEEDBACK_SENT = "Feedback_sent";
	String TC_COMMENTS_URL = System.getProperty("TC_COMMENTS_URL", "http://203.0.113.10:9120/v4/comments");
	
	String TC_FEEDBACK_NEVER = "Feedback_never";
	String TC_FEEDBACK_LATER = "Feedback_later";
	String TC_RATING_SENT = "Rating_sent";

	String EXTRA_BRAND = "brand" ;
	String EXTRA_DEVICE = "device" ;
	String EXTRA_CODESET_NUMBER = "codeset_number";	
	String EXTRA_NEW_REMOTE = "new_remote";
	String EXTRA_CODESET = "codeset";
	String EXTRA_DIALOG = "feedback";
	String EXTRA_CODESET_POSITION = "codeset_position";
	
	enum STATE { START, STOP }
	
	/**
	 * Each constant carries the lower-case string returned by getValue, so ABOUT_WEBSITE_CLICK
	 * gives "website_click".
	 */
	enum EVENT_TRACKER_ABOUT {
		ABOUT_FACEBOOK_CLICK("facebook_click"),
		ABOUT_TWITTER_CLICK("twitter_click"),
		ABOUT_YOUTUBE_CLICK("youtube_click"),
		ABOUT_WEBSITE_CLICK("website_click");
		
		private final String value;
		private EVENT_TRACKER_ABOUT(String value) { this.value = value; }
		public String getValue() { return value; }
	}
	
	String FREQUENCY = "frequency";
	String CODE = "code";
	String IS_USEFUL_PARAM = "is_useful";
	String COMMENT_PARAM = "comment";
	
 	String FACEBOOK = "https://www.facebook.com/ExampleRemoteApp";
 	String TWITTER = "https://twitter.com/ExampleRemoteApp";
 	String WEBSITE = "http://remote-app.example/";
 	String YOUTUBE = "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID";
 	
 	char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	String VOLUME_PATTERN = ".*\\b(vol(ume)?)\\b.*";
	/**
	 * Rejects any label starting with "pip", so a "pip ch" label is not treated as a channel key.
	 */
	String CHANNEL_PATTERN = "^(?!pip).*\\b(ch|channel|pg)\\b.*";
	String POWER_PATTERN = ".*\\b(power)\\b.*";
	String OFF_PATTERN = ".*\\b(off)\\b.*";
	String ON_PATTERN = ".*\\b(on)\\b.*";
	/**
	 * The lookahead rejects a label containing "play" anywhere, which leaves combined labels to
	 * PLAY_PATTERN. That pattern matches a label ending in "play", or "play" followed later by
	 * "pause".
	 */
	String PAUSE_PATTERN = "^(?!(.*?play)).*(pause).*";
	String PLAY_PATTERN = ".*\\s*play(.*pause)?$";
	String MINUS_PATTERN = ".*((\\b(down|dn)\\b)|(\\-)).*";
	String PLUS_PATTERN = ".*((\\b(up)\\b)|(\\+)).*";
	/**
	 * Matches only "mute", "volume mute" or "volumemute" as the whole label.
	 */
	String MUTE_PATTERN  = "^(volume)?(\\s)?mute$";
}
