#!/usr/bin/env python3
"""Writes the rows of src/main/assets/gameData.bin named below. Run from the repo root:

    python3 tools/gamedata.py

It reads the current file the way GameData.loadGameData does (that reader is the truth for the
layout), sets the rows listed in edit() and writes the file back; a second run changes nothing.
"""
import struct

PATH = 'src/main/assets/gameData.bin'

# Row layouts in file order. 'U' a UTF string; 'Nh' N shorts; 'b:h' a byte count and that many
# shorts; 'b2:h' a byte count of pairs; 'h:h', 'h2:h' the same with a short count; 'h:4h' a short
# count of four-short groups; 'b:ih' a byte count, the first entry an int, the rest shorts.
TABLES = [('monsters', 'U U U 12h b:h b:h b2:h'), ('mobs', 'U U U 9h b:h b:h b2:h'),
          ('pets', 'U U U 8h b:h b2:h'), ('quests', 'U h:h h2:h'),
          ('npcs', 'U U 15h h:4h 5h h2:h b:h'), ('items', 'U U 2h h:h h:h h:h'),
          ('equips', 'U U 16h b:h b:ih')]


class Reader:
    def __init__(self, data):
        self.data, self.pos = data, 0

    def num(self, fmt):
        value = struct.unpack_from('>' + fmt, self.data, self.pos)[0]
        self.pos += struct.calcsize(fmt)
        return value

    def utf(self):
        n = self.num('H')
        self.pos += n
        return self.data[self.pos - n:self.pos].decode('utf-8')

    def field(self, spec):
        if spec == 'U':
            return self.utf()
        if spec == 'b:ih':
            n = self.num('b')
            return [self.num('i')] + [self.num('h') for _ in range(n - 1)] if n > 0 else []
        if ':' in spec:
            count, each = spec.split(':')
            n = self.num(count[0]) * int(count[1:] or 1) * int(each[:-1] or 1)
        else:
            n = int(spec[:-1])
        return [self.num('h') for _ in range(n)]


def pack_field(spec, value):
    if spec == 'U':
        raw = value.encode('utf-8')
        return struct.pack('>H', len(raw)) + raw
    if spec == 'b:ih':
        return struct.pack('>b', len(value)) + (struct.pack('>i', value[0]) + struct.pack('>%dh' % (len(value) - 1), *value[1:]) if value else b'')
    head = b''
    if ':' in spec:
        count, each = spec.split(':')
        head = struct.pack('>' + count[0], len(value) // (int(count[1:] or 1) * int(each[:-1] or 1)))
    return head + struct.pack('>%dh' % len(value), *value)


def load(data):
    r = Reader(data)
    assert r.num('b') == 125, 'expects the versioned header'
    head = {'version': r.num('h'), 'skipped': [r.num('i') for _ in range(r.num('b') + 1)], 'flags': r.num('b')}
    head['names'] = [r.utf() for _ in range(r.num('h'))]
    head['desc'] = [r.utf() for _ in range(r.num('b'))]
    head['titles'] = [r.utf() for _ in range(r.num('b'))]
    head['stats'] = [[r.utf(), [r.num('h') for _ in range(4)]] for _ in range(r.num('B'))]
    tables = {}
    for name, layout in TABLES:
        tables[name] = [[r.field(spec) for spec in layout.split()] for _ in range(r.num('h'))]
    assert r.pos == len(data), 'bytes left after the last table'
    return head, tables


def save(head, tables):
    out = [struct.pack('>bhb', 125, head['version'], len(head['skipped']) - 1)]
    out += [struct.pack('>i', v) for v in head['skipped']] + [struct.pack('>bh', head['flags'], len(head['names']))]
    out += [pack_field('U', s) for s in head['names']] + [struct.pack('>b', len(head['desc']))]
    out += [pack_field('U', s) for s in head['desc']] + [struct.pack('>b', len(head['titles']))]
    out += [pack_field('U', s) for s in head['titles']] + [struct.pack('>B', len(head['stats']))]
    out += [pack_field('U', s) + struct.pack('>4h', *v) for s, v in head['stats']]
    for name, layout in TABLES:
        out.append(struct.pack('>h', len(tables[name])))
        out += [pack_field(spec, value) for row in tables[name] for spec, value in zip(layout.split(), row)]
    return b''.join(out)


# Achievements: monster rows 20-46, read by AchievementManager as title, description and
# {id, scale, rank (1), target, gold, exp, item1 (mob row), item2 (pet row)}; the goal is target *
# scale.
# A target of 0 makes a one-shot flag (markReady, only the first row of an id), any other a counter
# (several rows of an id share its progress). The ids the game reports: 1 gold held, 2 seconds
# played, 3 all skills at their top level, 4 a cursed piece purified, 5 the fourth socket filled,
# 6 a piece enhanced to level 9, 7 a piece inlaid to level 3, 13 the best combo, 16 achievements
# done (all but the id 16 rows).
STONE = 60  # 七彩石, the forge's enhancement stone (attribute 0)
# The bag's chest (pet 59, kind 3: item type 9, 开启 draws one item of the item row petSkillsA[0]
# names through Actor.rollDrop) and the forge's inlay gem (mob 589, kind 8: item type 8, set into a
# piece's first empty 经文 socket; tryUpgrade reads no field of it, only the piece's sockets).
CHEST, GEM = 59, 589
# The first achievement (the gold of stage 1's quest completes it) gives the gem and the chest: the
# shop sells them too, but its treasure hub opens only with BattleScene.flagK, which nothing sets.
ACHIEVEMENTS = [
    ('小有积蓄', '金钱达到500', 1, 100, 5, 100, 50, GEM, CHEST),
    ('持之以恒', '游戏时间达到10分钟', 2, 60, 10, 100, 50, -1, STONE),
    ('技艺精湛', '所有技能升到满级', 3, 1, 0, 1000, 500, -1, -1),
    ('驱邪除魔', '净化一件诅咒装备', 4, 1, 0, 300, 100, -1, -1),
    ('经文满身', '镶满装备的第四个经文孔', 5, 1, 0, 1000, 300, -1, -1),
    ('千锤百炼', '将一件装备强化到9级', 6, 1, 0, 1000, 300, -1, -1),
    ('精雕细琢', '将一件装备镶嵌到3级', 7, 1, 0, 500, 200, -1, -1),
    ('初露锋芒', '连击数达到10', 13, 1, 10, 100, 50, -1, STONE),
    ('家财万贯', '金钱达到2000', 1, 100, 20, 200, 50, -1, -1),
    ('乐此不疲', '游戏时间达到30分钟', 2, 60, 30, 200, 100, -1, STONE),
    ('连绵不绝', '连击数达到30', 13, 1, 30, 200, 100, -1, STONE),
    ('崭露头角', '达成3个其他成就', 16, 1, 3, 200, 100, -1, -1),
    ('富甲一方', '金钱达到5000', 1, 100, 50, 300, 100, -1, -1),
    ('废寝忘食', '游戏时间达到1小时', 2, 60, 60, 300, 150, -1, STONE),
    ('势如破竹', '连击数达到50', 13, 1, 50, 300, 150, -1, STONE),
    ('名声在外', '达成5个其他成就', 16, 1, 5, 300, 150, -1, -1),
    ('腰缠万贯', '金钱达到10000', 1, 100, 100, 500, 200, -1, -1),
    ('流连忘返', '游戏时间达到2小时', 2, 60, 120, 500, 200, -1, STONE),
    ('百连斩', '连击数达到100', 13, 1, 100, 500, 200, -1, STONE),
    ('声名远扬', '达成10个其他成就', 16, 1, 10, 500, 200, -1, -1),
    ('富可敌国', '金钱达到50000', 1, 100, 500, 1000, 300, -1, -1),
    ('沉迷其中', '游戏时间达到5小时', 2, 60, 300, 1000, 300, -1, STONE),
    ('所向披靡', '连击数达到200', 13, 1, 200, 1000, 300, -1, STONE),
    ('威震三界', '达成15个其他成就', 16, 1, 15, 1000, 300, -1, -1),
    ('富贵逼人', '金钱达到100000', 1, 100, 1000, 2000, 500, -1, -1),
    ('无人能敌', '连击数达到500', 13, 1, 500, 2000, 500, -1, STONE),
    ('齐天大圣', '达成其他全部22个成就', 16, 1, 22, 2000, 500, -1, -1),
]

# Pets: the grade that names and colours read (getQualityLabel, getFullName: column 4 of
# petSkillsA for kind 1 and in quest reward lines, column 1 for the other kinds; 0..4), the sale price (petStats[1], bought at
# twice that; stones at petSkillsA[2]), and the forge attribute of the stones (petSkillsA[0]:
# 0 enhances, 1-5 inlay at the one quality tryUpgrade pairs with each).
GRADES = {0: 3, 1: 1, 2: 2, 3: 1, 14: 2, 15: 2, 16: 2, 17: 2, 18: 2, 27: 2, 28: 2, STONE: 3}
PRICES = {0: 250, 1: 25, 2: 50, 3: 40, 27: 100, 28: 100}
STONES = {14: (1, 1000, 200), 15: (2, 1000, 200), 16: (5, 1000, 200), 17: (4, 1000, 200),
          18: (3, 1000, 200), STONE: (0, 300, 60)}  # attribute, buy, sell

GRADES[CHEST] = 2  # the chest's grade and price
PRICES[CHEST] = 100

# The spending-reward gift packs (GiftScreen): pack p reads head stats rows 71 + 4p .. 74 + 4p,
# column 1 a mob row whose mobSkillsB holds four (kind 0 mob / 1 pet, id, count) triples; the
# first row's subtitle heads the preview.
GIFTS = [('消费礼包1', [(1, 1, 5), (1, 2, 5), (1, STONE, 2), (0, -1, 0)]),
         ('消费礼包2', [(1, 0, 2), (1, STONE, 5), (1, CHEST, 1), (0, GEM, 1)]),
         ('消费礼包3', [(0, 3, 1), (0, 4, 1), (0, 5, 1), (1, 0, 5)]),
         ('消费礼包4', [(0, 0, 1), (0, 1, 1), (0, 2, 1), (1, STONE, 10)])]
GIFT_ROWS, GIFT_EMPTY = 590, 594  # mob rows 590-593 the packs, 594 no items
SKILL_KINDS = [1, 2, 4, 8, 9, 11, 10, 12, 13, 14, 15, 1, 2, 11, 12, 13, 16, 1, 2, 4]


def edit(head, tables):
    monsters, mobs, pets, items = tables['monsters'], tables['mobs'], tables['pets'], tables['items']
    assert len(ACHIEVEMENTS) == 27
    for row, (title, text, *values) in zip(monsters[20:47], ACHIEVEMENTS):
        row[0], row[1] = title, text
        row[5] = values[:2] + [1] + values[2:] + [0] * 4
    pets[CHEST][3][7] = 3  # the chest's kind (item type 9), before the grades that follow it
    for i, row in enumerate(pets):
        stats, grades = row[3], row[4]
        grades[4] = GRADES.get(i, 0)  # the mission reward lines read column 4 for every pet
        if stats[7] != 1:
            grades[1] = grades[4]
        stats[1] = PRICES.get(i, stats[1])
        if i in STONES:
            grades[0], grades[2], stats[1] = STONES[i]
    # The shop sells its class's item row (ShopScreen: itemSkillsB, mob rows, and itemSkillsC, pet
    # rows, of row Settings.classIndex, 0 unless a script sets it), which is also the first lucky
    # draw pool (eight items) and the stage treasure preview: the forge stone takes the place of
    # the fourth pet, 灵芝, and its weight in the draw (column 8). The inlay gem and the chest take
    # the places of the two placeholder pieces 装备7 and 装备10 (still eight items: the draw's reels
    # hold eight), the chest before the stone, which stays the eighth offer.
    items[0][4] = [0, 3, GEM]
    items[0][5] = [0, 1, 2, CHEST, STONE]
    pets[STONE][4][8] = pets[3][4][8]
    # The chest (kind 3, set above), 宝箱: it opens into the second item row (礼包2, the draw's
    # second pool: four pieces and four potions), not its own row, and weighs in the draw what 装备7
    # did.
    pets[CHEST][0], pets[CHEST][1] = '宝箱', '开启后获得一件物品'
    pets[CHEST][4][0], pets[CHEST][4][8] = 1, mobs[6][5][8]
    # The gem (kind 8): 灼热经文, sold at the gem stones' sale price (bought at three times that);
    # worn in a socket it gives (mobStats[6] 4, 灼热) a 10% chance (mobStats[5]) of 10 burn damage
    # (mobSkillsB[1]), on a piece of another quality 10 burn resistance (mobSkillsB[2]); grade 2
    # (mobSkillsB[3]) as the gem stones, the draw weight of 装备10 (mobSkillsB[8]).
    mobs[GEM][0], mobs[GEM][1] = '灼热经文', '镶嵌后提升属性'
    mobs[GEM][3] = [mobs[GEM][3][0], STONES[14][2], 0, 0, 0, 10, 4, 1, 8]
    mobs[GEM][5] = [0, 10, 10, 2, 0, 0, 0, 0, mobs[9][5][8], 0, 1, 0]
    # The potions heal what their descriptions say (petSkillsA[1] life, [3] mana).
    for i, life, mana in ((1, 100, 0), (2, 200, 0), (3, 0, 50)):
        pets[i][4][1], pets[i][4][3] = life, mana
    # Equipment in the item rows sells for mobStats[1] and is bought at three times that: weapons
    # (part 1) dearest, a step more for each later set.
    for i in range(12):
        mobs[i][3][1] = {1: 200, 2: 150, 3: 100}[mobs[i][3][2]] + 50 * (i // 3)
    # Each gift pack its own record (all sixteen rows named mob row 1, 锁子甲, whose stats read as
    # triples): the pack's first row its items, the other three the empty record.
    for p, (title, triples) in enumerate(GIFTS):
        mobs[GIFT_ROWS + p][0] = mobs[GIFT_ROWS + p][1] = title
        mobs[GIFT_ROWS + p][5] = [v for triple in triples for v in triple]
        for r in range(4):
            head['stats'][71 + 4 * p + r][1][1] = GIFT_ROWS + p if r == 0 else GIFT_EMPTY
    mobs[GIFT_EMPTY][5] = [0, -1, 0] * 4
    # The level table (equips: StatTable reads row = level) runs on to level 199 with the same
    # steps, so the paid level-up (three levels a time from the new hero's 70) reads no row past its
    # end.
    tables['equips'][72:] = [['角色%d' % i, '', [0, i % 4] + [0] * 14, [],
                              [100 + 20 * i, 0, 0, 0, 10 + 2 * i, 5 + i, 5, 5, 0, 0, 90, 50 * i]]
                             for i in range(72, 200)]
    # Its column 3 is the hero's max mana (Player.setLevel; item bonus index 3 is mana too): 100
    # at the new hero's level 70. Rows 1 and 2 are also stage 1's two monsters (their data rows):
    # life for three of his blows (144 each), so quick hits count a combo (MonsterAI's hit
    # reaction), and a third of the attack, so the longer fights (and the guide's 180 frames, when
    # only its control takes taps) don't wear him down.
    for i, row in enumerate(tables['equips']):
        row[4][3] = 30 + i
    tables['equips'][1][4][0], tables['equips'][2][4][0] = 300, 340
    tables['equips'][1][4][4], tables['equips'][2][4][4] = 4, 5
    # Skills, monster rows 0-19 (type 2 items): their kind (monsterDropsC column 1, Player.useSkill's
    # switch), the transform (16) for 技能17, the button's item; monsterStats column 9 the mana
    # cost, 8 the cooldown in frames, 7 the value kinds 8 (extra hits), 9 (boost ticks) and 10
    # (guard ticks) read, 0 the icon id (32 on: ids of their own, which tools/icons.py draws as
    # skills); column 6 of the drops the rounds of kinds 13 and 15.
    for i, row in enumerate(monsters[:20]):
        kind = SKILL_KINDS[i]
        row[5][1], row[5][6], row[3][0] = kind, 3, 32 + i
        row[3][7:10] = [{8: 3, 9: 160, 10: 160}.get(kind, 0), 48, 10 + 5 * (i % 5)]


if __name__ == '__main__':
    data = open(PATH, 'rb').read()
    head, tables = load(data)
    assert save(head, tables) == data, 'the reader and writer disagree'
    edit(head, tables)
    open(PATH, 'wb').write(save(head, tables))
