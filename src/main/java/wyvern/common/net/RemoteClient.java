/*
 * Gathers into one interface every call the server makes on a connected client device, by
 * extending the map, inventory and stats interfaces and adding text output, media, audio, prompts,
 * world-builder editing, purchases and device queries. The server holds one RemoteClient reference
 * per device and sends data by calling its void methods, which pass values or message objects from
 * the rpc.client package. The query methods at the end report the device, its version and its
 * session, and getSession links back to the IClientSession that carries the traffic.
 */
package wyvern.common.net;

import java.util.List;
import java.util.Map;

import wyvern.clientlib.RPCConstants;
import wyvern.rpc.client.ActionList;
import wyvern.rpc.client.AlertMessage;
import wyvern.rpc.client.BuilderArch;
import wyvern.rpc.client.BuilderExit;
import wyvern.rpc.client.BuilderObject;
import wyvern.rpc.client.ButtonUpdate;
import wyvern.rpc.client.ClientImage;
import wyvern.rpc.client.ExitList;
import wyvern.rpc.client.GateList;
import wyvern.rpc.client.ImageAlign;
import wyvern.rpc.client.ImageFormat;
import wyvern.rpc.client.InAppPurchase;
import wyvern.rpc.client.ItemListView;
import wyvern.rpc.client.MapProperties;
import wyvern.rpc.client.MissionUpdate;
import wyvern.rpc.client.OptionsPrompt;
import wyvern.rpc.client.OutputPane;
import wyvern.rpc.client.OutputView;
import wyvern.rpc.client.ResizeMapInfo;
import wyvern.rpc.client.SignalType;
import wyvern.rpc.client.StyleRun;
import wyvern.rpc.client.TextPrompt;
import wyvern.rpc.client.TextStyle;
import wyvern.rpc.client.YesNoPrompt;

/**
 * The main interface for a client device. This should not be implemented or extended by anything but an
 * object that directly represents a remote device for the server to communicate with.
 *
 * Hardware facilitating the Wyvern server will instantiate classes implementing this interface,
 * and will control communication between a game server and client by calling their methods.
 *
 */
public interface RemoteClient extends RemoteMap, RemoteInventory, RemoteStats, RPCConstants
{
    /**
     * The overloads send the same text in different forms: plain text, one TextStyle in a given
     * pane, a named style applied over the span from start for length characters, or a list of
     * StyleRun pieces, either to the default pane or to a given one.
     */
    void textOut(String text);
    void textOut(String text, final TextStyle style, final OutputPane pane);
    void textOut(String text, String styleName, int start, int length);
    void textOut(final List<StyleRun> runs);
    void textOut(final List<StyleRun> runs, final OutputPane pane);

    void sendPicture(String name, String data, final ImageFormat format, final ImageAlign align, final OutputView view);
    void sendClientImage(final ClientImage image);
    void sendFile(String name, String contents);
    void quit();
    void sendHandshake(boolean accepted, String message);
    void sendTileMappings();
    void sendTranslations(final Map<String, String> translations);
    void sendSpells(final ItemListView spells);
    void resizeMapView(short width, short height);
    void sendTile(int index, String name, String path);
    void sendImage(String name);
    void uncacheImage(String name);
    void sendMd5List(final Map<String, String> md5s);

    /**
     * These calls differ from RemoteAudio's: playMusic and playSound take a stream name as well as
     * a file, and RemoteClient does not extend RemoteAudio, so an implementation of one does not
     * have to implement the other.
     */
    void playAlert(String alertName);
    void playAlert(String alertName, int repeat, int repeatDelay, double gain);
    void playMusic(String musicName, String file);
    void playMusic(String musicName, String file, int repeat, int repeatDelay, double gain);
    void stopMusic();
    void setMusicGain(double newGain);
    void playSound(String soundName, String file);
    void playSound(String soundName, String file, int repeat, int repeatDelay, double gain);
    void stopSound(String soundName);
    void stopAllSounds();
    void setSoundGain(String soundName, double newGain);
    void pauseSound(String soundName);
    void resumeSound(String soundName);

    void sendItemList(final ItemListView list);
    void sendActionList(final ActionList actions);
    /**
     * The prompt and builder calls below each take a single message object that holds all the data
     * for one dialog or editor.
     */
    void sendTextPrompt(final TextPrompt prompt);
    void sendYesNoPrompt(final YesNoPrompt prompt);
    void sendOptionsPrompt(final OptionsPrompt prompt);
    void sendAlertMessage(String title, String message);
    void sendAlertMessage(final AlertMessage alert);
    void selectArchetype(final BuilderArch arch);
    void editTeleporter(final BuilderExit exit);
    void listTeleporters(final ExitList exits);

    /**
     * Called when the server sends information about resizing the map, as an instance of {@link ResizeMapInfo}
     *
     * @param info Data representing information on the map resize.
     */
    void sendResizeMapInfo(ResizeMapInfo info);

    void deselectAllTools();
    void dismissAllPopups();
    void editObjDescription(final BuilderObject objId);
    void editExitProps(final BuilderObject exit);
    void sendBuilderMenu(final ActionList buildersubmenulist);
    void editMapProps(final MapProperties mapProps);
    void editLever(final GateList gates);
    /**
     * A purchase is confirmed by its SKU name alone, while a completed one is sent as a full
     * InAppPurchase object.
     */
    void confirmPurchase(String skuname);
    void fulfilledPurchase(final InAppPurchase purchase);
    void signalEvent(final SignalType signal);
    void sendMission(final MissionUpdate mupd);
    void performClientAction(int type, String name);
    void sendButtons(final ButtonUpdate bupd);

    /**
     * isTelnet and shutDown are also declared on IClientSession, so a client and its session each
     * answer these directly.
     */
    boolean isTelnet();
    String getName();
    String getHostAddress();
    void setHandheld(boolean newBitSetting);
    void setTablet(boolean newBitSetting);

    IClientSession getSession();
    
    String getIP();
    boolean isHandheld();
    boolean isTablet();
    void shutDown();
    boolean isShutDown();
    /**
     * The version comes as three separate integer parts plus a string form.
     */
    int getMajorVersion();
    int getMinorVersion();
    int getReleaseVersion();
    String getVersionString();
    String getOsName();

    boolean isAndroid();
    boolean isIOS();
    boolean isDesktop();
    boolean isMobile();
    String getDeviceName();

    boolean isDummy();
}
