/*
 * Holds the protocol version numbers and the shared codes for client/server messages. There are
 * byte command codes, a separate set of small int action codes, and string command and event
 * names. The int codes start again at 1, so their values overlap the byte codes and must be read
 * in their own context.
 */
package wyvern.clientlib;

/** The RPC commands supported by the server.
 * It should be updated whenever the server protocol is increased in compatibility-breaking ways.
 */
public interface RPCConstants
{
    /**
     * The version is split into a major short and a minor short.
     */
    short PROTOCOL_VERSION_MAJOR = 2;
    short PROTOCOL_VERSION_MINOR = 1;

    // RPC commands

    byte CONNECT_RESULT = (byte)2;
    /**
     * Every code is cast to byte, and all of them are at most 124, so each stays positive in the
     * signed byte range. Numbers absent from the sequence, such as 5–7, 10 and 14, have no command
     * here.
     */
    byte LOGIN_SUCCESS = (byte)3;
    byte LOGIN_FAILURE = (byte)4;
    byte SEND_TILE_MAPPINGS = (byte)8;
    byte SEND_TRANSLATIONS = (byte)9;
    byte TEXT_OUT = (byte)11;
    byte MIXED_TEXT_OUT = (byte)12;
    byte QUIT = (byte)13;
    byte RESIZE_MAP_VIEW = (byte)15;
    byte SEND_TILE = (byte)16;
    byte SEND_IMAGE = (byte)17;
    byte UNCACHE_IMAGE = (byte)18;
    byte SEND_PICTURE = (byte)19;
    byte SEND_CLIENT_IMAGE = (byte)20;
    byte SEND_MD5_LIST = (byte)21;
    byte ZIP_SCREEN = (byte)24;
    byte SEND_FILE = (byte)30;
    byte SEND_ITEM_LIST = (byte)35;
    byte SEND_ACTION_LIST = (byte)36;
    byte SEND_TEXT_PROMPT = (byte)40;
    byte SEND_YES_NO_PROMPT = (byte)41;
    byte SEND_OPTIONS_PROMPT = (byte)42;
    byte SEND_ALERT_MESSAGE = (byte)43;
    byte DISMISS_ALL_POPUPS = (byte)48;
    byte ZIP_TEXT_OUT = (byte)51;
    byte ZIP_PARTIAL_SCREEN = (byte)52;
    byte AUDIO_COMMAND = (byte)60;
    byte IAP_CONFIRM_PURCHASE = (byte)62;
    byte IAP_FULFILLED_PURCHASE = (byte)63;
    byte INV_ADD = (byte)70;
    byte INV_REMOVE = (byte)71;
    byte INV_RESEND = (byte)72;
    byte SEND_ITEM_COMMANDS = (byte)73;
    byte DESELECT_ALL_TOOLS = (byte)80;
    byte SEND_BUILDER_MENU = (byte)81;
    byte SELECT_ARCHETYPE = (byte)82;
    byte LIST_TELEPORTERS = (byte)83;
    byte EDIT_TELEPORTER = (byte)84;
    byte EDIT_EXIT_PROPS = (byte)85;
    byte EDIT_OBJ_DESC = (byte)86;
    byte RESIZE_MAP = (byte)87;
    byte EDIT_MAP_PROPS = (byte)88;
    byte EDIT_LEVER = (byte)89;
    byte SIGNAL_EVENT = (byte)100;
    byte SEND_MISSION = (byte)103;
    byte STAT_SET_NAME = (byte)106;
    byte STAT_SET_RANGE = (byte)107;
    byte STAT_SET_LOAD = (byte)108;
    byte STAT_START_POISON = (byte)109;
    byte STAT_STOP_POISON = (byte)110;
    byte SEND_SPELLS = (byte)111;
    byte SEND_BUTTONS = (byte)112;

    /**
     * These codes are listed apart from the 100–112 group.
     */
    byte STAT_UPDATE = (byte)120;
    byte SET_VIP_STATUS = (byte)121;
    byte PERFORM_CLIENT_ACTION = (byte)124;

    /**
     * These are consecutive codes 1 to 13. Paired codes such as START_POISON 5 and STOP_POISON 6
     * are separate from the byte codes STAT_START_POISON 109 and STAT_STOP_POISON 110.
     */
    int SHOW_PURCHASE_UI = 1;
    int SHOW_LEADERBOARDS = 2;
    int START_PETRIFY = 3;
    int STOP_PETRIFY = 4;
    int START_POISON = 5;
    int STOP_POISON = 6;
    int CLIENT_COMMAND = 7;
    int REGISTRATION_FAILED = 8;
    int FIREPAD_MOVE = 9;
    int FIREPAD_FIRE = 10;
    int START_BERSERK = 11;
    int STOP_BERSERK = 12;
    int FLUSH_CHAR_LIST = 13;

    /**
     * This has the value 1, the same as SHOW_PURCHASE_UI, so the two constants can only be told
     * apart by context.
     */
    int REGISTER_EXISTING_PLAYER = 1;

    /**
     * Both command strings begin with '#'.
     */
    String CLIENT_END_MUSIC_COMMAND = "#endmusic";
    String CLIENT_END_SOUND_COMMAND = "#endsound";

    // Event names
    String ALERT_EVENT = "ALERT_EVENT";
    /**
     * Each event name string is identical to its constant's identifier.
     */
    String MUSIC_EVENT = "MUSIC_EVENT";
    String SOUND_EVENT = "SOUND_EVENT";
}
