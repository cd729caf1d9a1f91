namespace java wyvern.rpc.client

// The messages whose generated classes are checked in under
// src/main/java/wyvern/rpc/client. This file is included by wyvern.thrift and
// is not generated itself. LightColor, ViewRectangle, ObjectEffect and
// BuilderArch are declared in wyvern.thrift, so only wyvern.thrift (without -r)
// is a complete program.

enum ImageFormat {
  PNG = 0,
  JPG = 1
}

struct Light {
  1: i32 xOffset,
  2: i32 yOffset,
  3: i8 radius,
  4: optional LightColor color,
  5: optional i32 xShift,
  6: optional i32 yShift
}

struct ObjectRecord {
  1: i8 viewXOffset,
  2: i8 viewYOffset,
  3: i32 tile,
  4: optional i16 layer,
  5: optional i8 alpha,
  6: optional ViewRectangle clip,
  7: optional ObjectEffect effect
}

struct BorderRecord {
  1: optional i8 westTopBorder,
  2: optional i8 northLeftBorder,
  3: optional i8 northRightBorder,
  4: optional i8 eastTopBorder,
  5: optional i8 eastBottomBorder,
  6: optional i8 southRightBorder,
  7: optional i8 southLeftBorder,
  8: optional i8 westBottomBorder,
  9: optional i32 westNeighbor,
  10: optional i32 eastNeighbor,
  11: optional i32 southNeighbor,
  12: optional i32 northNeighbor
}

struct StatUpdate {
  1: optional i32 hp,
  2: optional i32 maxHp,
  3: optional i32 sp,
  4: optional i32 maxSp,
  5: optional i16 level,
  6: optional i32 xp,
  7: optional i32 xpForLevel,
  8: optional i32 food,
  9: optional i32 maxFood,
  10: optional i32 shout,
  11: optional i32 maxShout,
  12: optional i64 gold,
  13: optional i32 qpForLevel,
  14: optional i32 xpForCurrentLevel
}

struct BuilderLocation {
  1: optional string mapPath,
  2: optional i32 mapX,
  3: optional i32 mapY,
  4: optional string builderId
}

struct BuilderExit {
  1: optional BuilderArch arch,
  2: optional BuilderLocation src,
  3: optional BuilderLocation dest,
  4: optional BuilderArch destArch,
  5: optional bool askMap,
  6: optional bool automatic,
  7: optional string teleportMessage,
  8: optional string unavailableMessage
}

struct ExitProps {
  1: optional bool automatic,
  2: optional bool invisible,
  3: optional bool askMap,
  4: optional string teleportMsg
}
