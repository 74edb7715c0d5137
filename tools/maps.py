#!/usr/bin/env python3
"""Adds the arena's tile map to src/main/assets/map/map.m (layout in TileMap.loadMap): maps are
indexed by stage, and stage 3 (the arena) is laid out as stage 1's field. Reads the first three
maps and what follows them from the file and writes them back with the copy.
Run from the repository root: python3 tools/maps.py"""
import struct

PATH = 'src/main/assets/map/map.m'
STAGE_MAPS = 3  # the maps of stages 0-2
ARENA_LIKE = 1

d = open(PATH, 'rb').read()
# wide header: 200, count 0, one ignored int, s16 map count, s32 offsets relative to their end
count = struct.unpack_from('>h', d, 6)[0]
offs = struct.unpack_from('>%di' % (count + 1), d, 8)
base = 8 + 4 * (count + 1)
maps = [d[base + offs[i]:base + offs[i + 1]] for i in range(STAGE_MAPS)]
rest = d[base + offs[count]:]
maps.append(maps[ARENA_LIKE])
out = d[:6] + struct.pack('>h', len(maps))
at = 0
for m in maps + [b'']:
    out += struct.pack('>i', at)
    at += len(m)
open(PATH, 'wb').write(out + b''.join(maps) + rest)
