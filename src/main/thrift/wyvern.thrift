namespace java wyvern.rpc.client

include "checked_in.thrift"

// Text output

enum TextStyle {
  TEXT_PLAIN,
  TEXT_ECHO,
  TEXT_HIT,
  TEXT_DAMAGE,
  TEXT_TELL,
  TEXT_SHOUT,
  TEXT_IAP,
  TEXT_FIXED,
  TEXT_WHISPER,
  TEXT_TALK,
  TEXT_INFO,
  TEXT_WIZ,
  TEXT_SYSTEM,
  TEXT_WARNING
}

enum OutputPane {
}

struct StyleRun {
  1: string text,
  2: TextStyle style
}

struct MixedStyleRuns {
  1: list<StyleRun> styles
}

// Images, pictures and files

enum ImageAlign {
  LEFT,
  RIGHT,
  CENTER
}

enum OutputView {
  CAMERA_ROLL
}

struct TileMapping {
  1: optional i32 tile,
  2: string path,
  3: optional string md5
}

struct TileMappings {
  1: map<string, TileMapping> mappings
}

struct StringMap {
  1: optional map<string, string> mappings
}

struct ImageData {
  1: string path,
  2: binary data
}

struct PictureInfo {
  1: binary data,
  2: string title,
  3: checked_in.ImageFormat format,
  4: ImageAlign align,
  5: OutputView view
}

struct ClientImage {
  1: string path,
  2: i32 tile
}

struct ClientImageInfo {
  1: ClientImage image
}

struct FileInfo {
}

// Map view

// Values match the light levels of the map properties editor.
enum AmbientLight {
  DARKNESS = 0,
  TWILIGHT = 1,
  GLOOM = 2,
  DUSK = 3,
  DIM = 4,
  SHADED = 5,
  DAYLIGHT = 6
}

enum ObjectEffect {
  PETRIFICATION,
  DETECT_OBJECT,
  BOSS_MONSTER,
  DESTINATION,
  OUTLINE,
  OUTLINED_BOSS
}

struct LightColor {
}

struct ViewRectangle {
  1: i8 x,
  2: i8 y,
  3: i8 width,
  4: i8 height
}

struct TilePosition {
  1: i32 x,
  2: i32 y
}

struct TerrainRecord {
  1: i32 tile,
  2: optional checked_in.BorderRecord borders
}

struct FullScreenUpdate {
  1: list<list<TerrainRecord>> terrain,
  2: list<checked_in.ObjectRecord> objects,
  3: list<checked_in.Light> lights,
  4: AmbientLight ambient
}

struct PartialScreenUpdate {
  1: list<checked_in.ObjectRecord> objects,
  2: optional set<TilePosition> extraInvalRegions
}

struct ResizeViewportInfo {
  1: i32 width,
  2: i32 height
}

// Prompts, menus and lists

struct ItemView {
  1: optional string itemId,
  2: optional string desc,
  3: optional i32 tile
}

struct ItemListView {
  1: string title,
  2: list<ItemView> items,
  3: optional string sharedCommand,
  4: optional list<string> itemCommands
}

struct ActionList {
  1: string title,
  2: list<string> actions,
  3: optional list<string> commands
}

struct TextPrompt {
  1: string title,
  2: string message,
  3: string command
}

struct YesNoPrompt {
  1: string title,
  2: string message,
  3: optional string yesTitle,
  4: optional string noTitle,
  5: string yesCommand,
  6: optional string noCommand
}

struct OptionsPrompt {
  1: string title,
  2: list<ItemView> options,
  3: list<bool> settings,
  4: optional list<string> internalNames,
  5: string command,
  6: optional string noneItem
}

struct AlertMessage {
  1: string title,
  2: string message
}

// Audio

enum AudioType {
  ALERT,
  MUSIC,
  SOUND
}

enum AudioOp {
  PLAY,
  STOP,
  STOP_ALL,
  SET_GAIN
}

struct AudioEvent {
  1: AudioType type,
  2: AudioOp op,
  3: string id,
  4: string path,
  5: optional i32 repeats,
  6: optional double gain
}

// Inventory

enum InvDisplay {
  INVENTORY,
  GROUND,
  BAG
}

enum Rarity {
  COMMON,
  UNCOMMON,
  POWERFUL,
  VERY_POWERFUL,
  ARTIFACT,
  LEGENDARY,
  EPIC,
  GODLIKE,
  UNIQUE
}

enum Charm {
  NORMAL,
  BLESSED,
  CURSED,
  DAMNED,
  SACRED
}

struct InvAddModify {
  1: InvDisplay display,
  2: i32 bagId,
  3: bool replace,
  4: i16 index,
  5: string name,
  6: i32 itemId,
  7: i32 tile,
  8: optional TilePosition offset,
  9: optional Rarity rarity,
  10: optional Charm charm
}

struct InvRemove {
  1: InvDisplay display,
  2: i32 bagId,
  3: i32 index
}

struct InvResend {
  1: InvDisplay display,
  2: i32 bagId,
  3: string title,
  4: list<string> names,
  5: list<i32> tiles,
  6: optional list<TilePosition> offsets,
  7: list<i32> itemIds,
  8: optional list<Rarity> rarities,
  9: optional list<Charm> charms
}

struct InvInfo {
  1: InvDisplay display,
  2: i32 bagId,
  3: i32 itemId,
  4: list<string> commands
}

// Builder mode

struct BuilderArch {
  1: string path,
  2: optional string name,
  3: optional i32 cost,
  4: optional ClientImage image
}

struct BuilderObject {
  1: i32 mapX,
  2: i32 mapY,
  3: optional ItemView item,
  4: optional string shortDesc,
  5: optional checked_in.ExitProps exitProps
}

struct ExitList {
  1: string title,
  2: string mapName,
  3: list<checked_in.BuilderExit> exits
}

struct GateList {
  1: BuilderObject lever,
  2: list<BuilderObject> allGates,
  3: list<bool> wiredUp,
  4: optional list<TerrainRecord> terrain
}

struct ResizeMapInfo {
  1: string name,
  2: i32 width,
  3: i32 height,
  4: i32 terrainCost,
  5: optional binary mapJpg
}

struct MapProperties {
  1: string path,
  2: string name,
  3: bool outdoors,
  4: i16 startX,
  5: i16 startY,
  6: i32 mapWidth,
  7: i32 mapHeight
}

// Missions, stats and toolbar

enum MissionState {
  DISABLED,
  ATTACK,
  ARRIVED,
  OFFSCREEN,
  TALK,
  UNKNOWN,
  VICINITY,
  VISIBLE
}

struct MissionUpdate {
  1: i16 angle,
  2: MissionState state
}

struct RangeInfo {
  1: i32 tile,
  2: string desc
}

struct LoadInfo {
  1: i32 load,
  2: i32 encumbered,
  3: i32 burdened,
  4: i32 strained,
  5: i32 immobilized,
  6: string name
}

struct VipStatus {
  1: i32 level
}

struct ButtonInfo {
  1: optional i32 number,
  2: optional bool remove,
  3: optional bool blank,
  4: optional string title,
  5: optional string path,
  6: string cmd
}

struct ButtonUpdate {
  1: list<ButtonInfo> buttons
}

// Purchases, signals and client actions

struct InAppPurchase {
}

enum SignalType {
}

struct SignalEvent {
}

struct ClientAction {
  1: i32 opcode,
  2: string data
}
