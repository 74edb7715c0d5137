#!/usr/bin/env python3
"""Writes src/main/assets/config.bin and scenes.bin: the object types, the stages' object records
and their mission scripts (layouts in ResourceLoader.resetState/setAction, game.actor.Actor and
com.game.dialog.Settings). Run from the repository root: python3 tools/stages.py"""
import struct

ASSETS = 'src/main/assets/'
ANIMS = 110
# object types {id (animation), kind (actor class, BattleScene.spawnActor), type, flags, state}; flag 1 marks
# what the player's blows strike (Player.attackNearbyMonsters), so the player's own type (0) has it not
TYPES = [(27, 0, 0, 0, 0), (1, 71, 0, 0, 0), (2, 73, 0, 0, 0), (3, 21, 0, 1, 0), (4, 25, 0, 1, 0), (5, 72, 0, 0, 0),
         (0, 200, 0, 0, 0), (3, 20, 0, 1, 0), (2, 1, 0, 0, 0)]  # 6 arena wave, 7 its monster, 8 a post
# a monster's properties (from record field 14 on)
MONSTER = [0] * 16 + [1, 100, 50, 1, 0, 0, 1, 0, 0, 1, 0, 0, 0, 0, 5] + [0] * 13 + [2, 0, 0, 0, 0, 0, 0, 50, 100]


def rec(type_, x, y, flags, props=(), data=0, h=48):
    """An object record: type, stat row, flags, action, facing, -, -, frame, x, y, culling box, properties."""
    return [type_, data, flags, 0, 0, 0, 0, 0, x, y, x - 16, y - h, x + 16, y] + list(props)


def marker(label, quest):
    """A world-map stage marker (kind 73): its missionTable row (MissionEvent.resetState), label strings, quest."""
    return [0] * 15 + [1, label, label + 3, 0, quest, 3, 6, 0, quest, quest, 0, 7, 0, -1, quest, 0, 6, 0, -1, quest, 0, 0, 1, 0]


QUEST_MARKER = [0] * 17 + [-1, -1]


def wave(waves):
    """An arena wave (kind 200, SpawnWave.resetState): interval, map after the reward, spawn point
    record 2, target record 3, monsters of type 7, the monster count of each wave."""
    return [0] * 15 + [30, 0, 2, -1, -1, 3, 7, -1, -1, -1, -1] + waves + [-1] * (20 - len(waves))


# the wave monster (TowerObject): a record never spawned itself, the one its spawns are made after;
# AI state 4 (acts at once) and walking speed 3
WAVE_MONSTER = [0] * 18 + [4] + [0] * 28 + [3]


def step(frame, kind, a=0, b=0, c=0):
    """A script step: from clock frame on, kind (Settings.runStep) with a, b, c."""
    return (frame, a, b, c, kind)


# stages: (header {id, keyArray index, flags}, records, missions [(end frame, [(record, steps)])]);
# a mission's first track is its camera and is released when it ends (BattleScene.resetState), so it is
# never the hero: the opening missions run on a post at his place
STAGES = [
    ((0, -1, 4), [rec(0, 256, 360, 4), rec(1, 240, 380, 12),
                  rec(2, 320, 300, 4, marker(0, 1), h=32), rec(2, 560, 300, 4, marker(1, 2), h=32),
                  rec(5, 256, 360, 4, QUEST_MARKER), rec(2, 440, 300, 4, marker(2, 3), h=32)],
     [(60, [(4, [step(0, 9, 1, 1), step(0, 9, 2, 1), step(0, 1, 0, 0, 255), step(0, 2, 560, 300, 8),
                 step(0, 3, 1), step(0, 5, 1, 0, 3), step(0, 15, 1), step(0, 4, 0, 0, 6)])])]),
    ((1, 0, 4), [rec(0, 256, 360, 4), rec(3, 544, 400, 8, MONSTER, 1), rec(4, 608, 400, 8, MONSTER, 2),
                 rec(5, 1400, 400, 8, QUEST_MARKER), rec(8, 256, 360, 4)],
     [(10, [(4, [step(0, 1, 1, 0, 255), step(1, 11)])]), (10, [(3, [step(0, 9, 1, 100), step(0, 9, 3, 1), step(0, 15, 2), step(0, 12, 1), step(1, 13, 0, 1)])])]),
    ((2, -1, 4), [rec(0, 256, 360, 4), rec(4, 544, 400, 8, MONSTER, 2), rec(3, 608, 400, 8, MONSTER, 1),
                  rec(5, 1400, 400, 8, QUEST_MARKER), rec(8, 256, 360, 4)],
     [(10, [(4, [step(0, 14), step(0, 1, 2, 0, 255)])]), (10, [(3, [step(0, 9, 2, 100), step(1, 13)])])]),
    ((3, -1, 4), [rec(0, 256, 360, 4), rec(6, 400, 240, 4, wave([4, 6])), rec(8, 608, 400, 4), rec(8, 224, 420, 12),
                  rec(7, 608, 400, 2, WAVE_MONSTER, 1)], []),
]


def stage_block(header, records, missions):
    sid, key, flags = header
    out = struct.pack('>hhihh', sid, key, flags, 0, len(records))
    at = 0
    for r in records + [[]]:
        out += struct.pack('>i', at)
        at += 2 * len(r)
    for r in records:
        out += struct.pack('>%dh' % len(r), *r)
    out += struct.pack('>b', len(missions))
    for end, tracks in missions:
        out += struct.pack('>hb', end, len(tracks))
        for record, steps in tracks:
            out += struct.pack('>hb', record, len(steps))
            for s in steps:
                out += struct.pack('>4hB', *s)
    return out


blocks = [stage_block(*s) for s in STAGES]
config = struct.pack('>h', len(blocks))
at = 0
for b in blocks + [b'']:
    config += struct.pack('>i', at)
    at += len(b)
config += struct.pack('>7h', 0, 3, 0, 3, ANIMS, 2, 4)
for b in blocks:
    config += struct.pack('>h%dh' % ANIMS, ANIMS, *range(ANIMS))
config += struct.pack('>B', len(TYPES))
for t in TYPES:
    config += struct.pack('>hhbbb', *t)
open(ASSETS + 'config.bin', 'wb').write(config)
open(ASSETS + 'scenes.bin', 'wb').write(b''.join(blocks))
