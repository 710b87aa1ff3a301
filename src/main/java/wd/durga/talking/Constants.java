package wd.durga.talking;

/*
 * Class giving access to some constants, declared in one place.
 */
public class Constants {
	public static final int MSG_RECORD = 0;
	public static final int MSG_PLAYBACK = 1;
	public static final int MSG_LISTEN = 2;
	
	public static final int EMPTY_MESSAGE_WHAT = 1;
	
	public static final int ANIM_DURATION = 10000;
	public static final int MAX_DELAY = 1000*6;
	
	public static final String DATA_ARRAY = "array";
	public static final String DATA_SIZE = "size";
}
