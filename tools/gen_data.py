#!/usr/bin/env python3
"""Writes the game's binary resources into src/main/resources: the four .tbd tables, the
PackBits-packed .act animations, one-colour PNG placeholders (.p) and /chengzhen.mid.
Maps and scripts there are plain text and kept by hand. Run: python3 tools/gen_data.py"""
import os, struct, zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')
ELEM = ['金', '水', '木', '火', '土', '灵', '物理']


def put(path, data):
    path = os.path.join(OUT, path.lstrip('/'))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, 'wb') as f:
        f.write(data)


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


# ---- PNG: 8-bit indexed, so a .pt palette could replace its PLTE ----
def chunk(kind, data):
    return struct.pack('>I', len(data)) + kind + data + struct.pack('>I', zlib.crc32(kind + data))


def png(w, h, colours, index=lambda x, y: 0):
    raw = b''.join(b'\0' + bytes(index(x, y) for x in range(w)) for y in range(h))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', b''.join(struct.pack('>I', c)[1:] for c in colours))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def image(name, w, h, colour):
    put('/action/%s.p' % name, png(w, h, [colour]))


# ---- .act: the layout AnimationSet.readFrom reads, then PackBits ----
def packbits(data):
    out, i, n = bytearray(), 0, len(data)
    while i < n:
        j = i + 1
        while j < n and j - i < 128 and data[j] == data[i]:
            j += 1
        if j - i > 1:  # a run: control 1 - length
            out += bytes([257 - (j - i), data[i]])
        else:  # literals up to the next run: control length - 1
            while j < n and j - i < 128 and not (j + 1 < n and data[j] == data[j + 1]):
                j += 1
            out += bytes([j - i - 1]) + data[i:j]
        i = j
    return bytes(out)


def act(name, frames, pieces, seqs, bounds=(0, 0, 0, 0)):
    """frames: per image a list of (x, y, w, h); pieces: lists of parts (image, frame, x, y);
    seqs: lists of (piece, delay) steps."""
    b = struct.pack('>b', len(frames))
    for fr in frames:
        b += struct.pack('>h', len(fr)) + b''.join(struct.pack('>hhBB', *f) for f in fr)
    b += struct.pack('>h', len(pieces))
    for parts in pieces:
        b += struct.pack('>B', len(parts))
        b += b''.join(struct.pack('>bhbhh', img, f, 0, x, y) for img, f, x, y in parts)
        b += b'\0\0' + struct.pack('>hhhh', *bounds)  # no hit or hurt boxes
    b += struct.pack('>BBh', 0, 0, len(seqs))
    for s in seqs:
        b += struct.pack('>B', len(s)) + b''.join(struct.pack('>hhh', p, d, 0) for p, d in s)
    put('/action/%s.act' % name, packbits(b))


def one(piece):
    return [(piece, 1)]


# ---- tables ----
def table(name, rows):
    put(name, struct.pack('>i', len(rows)) + b''.join(rows))


# the ten species: Formulas.unitStats columns 0-6 and 10 (growth), then name, element, body size,
# description
UNIT = [(180, 150, 190, 130, 170, 150, 140, 10), (230, 200, 120, 140, 300, 220, 180, 10),
        (200, 220, 150, 200, 100, 220, 100, 14), (150, 220, 160, 170, 130, 130, 180, 10),
        (130, 180, 180, 180, 150, 120, 220, 15), (180, 150, 180, 150, 180, 100, 180, 20),
        (150, 200, 180, 150, 200, 170, 10, 10), (150, 150, 180, 130, 150, 150, 150, 14),
        (200, 150, 150, 200, 150, 200, 150, 10), (180, 100, 150, 150, 170, 150, 180, 15)]
PETS = [('灵狐', 3, 1, '机灵的小狐狸，尾巴带着火苗。'), ('赤焰狐', 3, 2, '浑身燃烧着火焰的狐狸。'),
        ('灰狼', 4, 2, '成群出没的原野狼。'), ('天狐', 3, 2, '能在空中奔跑的狐狸。'),
        ('水灵蛇', 1, 1, '栖息在水边的灵蛇。'), ('九尾狐', 5, 3, '传说中的九尾灵狐。'),
        ('青藤精', 2, 0, '藤蔓化成的小精灵。'), ('金刚蜂', 0, 0, '外壳坚硬如铁的蜂。'),
        ('狼王', 4, 3, '统领狼群的霸主。'), ('古树精', 2, 3, '千年古树的化身。')]


PET_COLOURS = [0xE0E060, 0x3070E0, 0x40A040, 0xE05030, 0xA07040, 0xC060E0]


def enemies():
    rows = []
    for k, ((name, elem, size, desc), u) in enumerate(zip(PETS, UNIT)):
        # base stats: level L gives (growth) * L + 20, so even level 0 stays positive
        base = [u[i] + u[7] + 20 for i in range(7)]
        rows.append(struct.pack('>i', k) + utf(name) + struct.pack('>11i', 0, *base, elem, size, 0)
                    + utf(desc) + utf('pet_a_%d' % k) + utf('pet_a_%d' % k))
        for v, dark in (('a', 0), ('b', 1)):
            s = 28 + 6 * size
            image('pet_%s_%d' % (v, k), s, s, PET_COLOURS[elem] - dark * 0x202020)
            # one body, bobbing by 2 px; its bottom sits 3 px under the unit's point
            act('pet_%s_%d' % (v, k), [[(0, 0, s, s)]],
                [[(0, 0, 7 - s // 2, 3 - s)], [(0, 0, 7 - s // 2, 1 - s)]],
                [[(0, 1), (0, 1), (1, 1), (1, 1)]] * 2)
    table('/enemy.tbd', rows)


SKILLS = [('撞击', 6, 40, 5), ('火球', 3, 60, 20), ('烈焰冲击', 3, 120, 45), ('金光斩', 0, 100, 40),
          ('天雷', 5, 150, 60), ('水泡', 1, 50, 15), ('撕咬', 6, 70, 10), ('流星', 5, 200, 80),
          ('藤鞭', 2, 60, 20), ('飞沙', 4, 60, 20), ('冰锥', 1, 80, 25), ('爪击', 6, 50, 8),
          ('巨浪', 1, 140, 50), ('落石', 4, 110, 40), ('金针', 0, 60, 20), ('缠绕', 2, 90, 30),
          ('猛扑', 6, 60, 10), ('叶刃', 2, 70, 25), ('地裂', 4, 130, 50), ('金钟', 0, 120, 45),
          ('森罗万象', 2, 160, 60), ('火焰旋涡', 3, 100, 40), ('毒牙', 6, 80, 15), ('嚎叫', 5, 40, 10),
          ('疾风', 5, 70, 25), ('水龙卷', 1, 170, 65), ('烈火焚天', 3, 190, 75), ('铁头功', 6, 110, 25),
          ('猛击', 6, 90, 15), ('圣光', 5, 120, 50)]


def skills():
    rows = []
    for i, (name, kind, power, cost) in enumerate(SKILLS):
        rows.append(struct.pack('>h', i) + utf(name) + struct.pack('>6h', kind, power, cost, 0, 0, 0)
                    + utf('%s属性攻击，威力%d，消耗%d点法力。' % (ELEM[kind], power, cost))
                    + utf('skill%d' % kind) + utf('skill%d' % kind))
    table('/skill.tbd', rows)
    # one effect per kind, growing and shrinking over the target; three sequences, so the
    # enemy's variant 1 has its own
    for k in range(7):
        image('skill%d' % k, 32, 32, [0xFFE060, 0x60C0FF, 0x80FF80, 0xFF6030, 0xC09050, 0xFFFFFF, 0xFF3030][k])
        act('skill%d' % k, [[(0, 0, 12, 12), (0, 0, 22, 22), (0, 0, 32, 32)]],
            [[(0, 0, 1, -23)], [(0, 1, -4, -28)], [(0, 2, -9, -33)]],
            [[(p, 1) for p in (0, 1, 2, 2, 1, 0, 1, 2)]] * 3)


# id: name, use type (1 soul stone, 2 medicine, 3 battle tool), effect, price (0: not sold),
# HP amount (a soul stone's soul value), MP amount
ITEMS = [('小生命药', 2, 0, 50, 100, 0), ('生命药', 2, 0, 150, 300, 0), ('大生命药', 2, 0, 400, 800, 0),
         ('小气力药', 2, 1, 60, 0, 100), ('气力药', 2, 1, 180, 0, 300), ('大气力药', 2, 1, 450, 0, 800),
         ('回复药', 2, 2, 300, 300, 300), ('复活药', 2, 3, 500, 200, 0), ('解毒草', 2, 4, 80, 0, 0),
         ('火魂石', 1, 0, 800, 1, 0), ('水魂石', 1, 0, 800, 2, 0), ('木魂石', 1, 0, 0, 3, 0),
         ('金魂石', 1, 0, 0, 4, 0), ('土魂石', 1, 0, 0, 5, 0), ('灵魂石', 1, 0, 0, 6, 0),
         ('圣魂石', 1, 0, 0, 7, 0), ('暗魂石', 1, 0, 0, 8, 0),
         ('精灵球', 3, 7, 100, 0, 0), ('高级精灵球', 3, 7, 300, 0, 0), ('大师球', 3, 7, 0, 0, 0),
         ('高级回复药', 2, 2, 0, 800, 800), ('全复活药', 2, 3, 0, 2000, 0), ('万能药', 2, 4, 0, 0, 0),
         ('生命果', 2, 0, 0, 2000, 0),
         ('诱饵', 3, 8, 40, 0, 0), ('高级诱饵', 3, 8, 120, 0, 0), ('特级诱饵', 3, 8, 0, 0, 0)]


def items():
    rows = []
    for i, (name, use, effect, price, hp, mp) in enumerate(ITEMS):
        desc = {0: '恢复%d点生命。' % hp, 1: '恢复%d点气力。' % mp, 2: '恢复%d点生命和%d点气力。' % (hp, mp),
                3: '让倒下的宠物复活。', 4: '解除异常状态。', 7: '捕捉野生宠物，等级越高越容易成功。',
                8: '降低敌人的野性，更容易捕捉。'}[effect]
        if use == 1:
            desc = '注入宠物体内，突破等级上限。'
        rows.append(struct.pack('>h', i) + utf(name) + struct.pack('>12h', use, effect, price, hp, mp, *[0] * 7)
                    + utf(desc))
    table('/item.tbd', rows)


# map actors: name, kind (default type: 0 hero, 1 enemy, 2 NPC, 6 wandering NPC), colour
ACTORS = [('主角', 0, 0x2040E0), ('村长', 2, 0xE0E0E0), ('灰狼', 1, 0x707070), ('婆婆', 2, 0xC080C0),
          ('商人', 2, 0xE0A020), ('小孩', 6, 0x40E0E0), ('水灵蛇', 1, 0x3090F0), ('金刚蜂', 1, 0xF0F020),
          ('狼王', 2, 0x303030), ('训练师', 2, 0xF04040)]


def actors():
    rows = []
    for i, (name, kind, colour) in enumerate(ACTORS):
        rows.append(struct.pack('>h', i) + utf(name) + utf('actor%d' % i) + utf('actor%d' % i) + struct.pack('>b', kind))
        image('actor%d' % i, 16, 16, colour)
        # a 14-px body and a nub on the side it faces; pieces 2d, 2d+1 face d, the second a
        # 2-px bob. Sequences 0..3 idle, 4..7 walk, facing up, down, left, right.
        nub = [(1, 6, -1), (1, 6, 15), (2, -1, 6), (2, 15, 6)]
        pieces = [[(0, 0, 1, 1 - b), (0, f, x, y - b)] for f, x, y in nub for b in (0, 2)]
        # the box is 15 px: canMove counts the column at x + width, so 16 would span two tiles
        act('actor%d' % i, [[(0, 0, 14, 14), (0, 0, 4, 2), (0, 0, 2, 4)]], pieces,
            [one(2 * d) for d in range(4)] + [[(2 * d, 4), (2 * d + 1, 4)] for d in range(4)], (0, 0, 15, 15))
    table('/sprite.tbd', rows)


def ui():
    # digit strips "0123456789/+-": 5-px glyphs for the bars, 20-px ones for damage
    image('shuzi', 65, 7, 0xFFFFFF)
    image('attect', 260, 24, 0xFF4040)
    image('attect1', 260, 24, 0x40A0FF)
    image('ui_hp', 58, 9, 0xE03030)
    image('ui_mp', 58, 9, 0x3060E0)
    image('ui_ferity', 58, 9, 0x30C030)
    image('buff', 70, 13, 0xFFD040)      # seven 10-px icons, elements 0..6
    image('yingzi', 72, 68, 0x303030)    # four 17-px shadow bands, body sizes 3..0
    image('ui_black', 182, 243, 0x000000)
    image('duihuakuang', 40, 40, 0xFF9BBB)  # the panel corner, in the panel's fill colour
    image('xuanxiang', 16, 16, 0xFFFFFF)
    image('ui_sign', 32, 12, 0xFFFF00)
    image('cg_3', 240, 318, 0x304878)
    image('task', 10, 12, 0xFFE000)
    for name, w, h, c in [('logo1', 120, 60, 0x2050A0), ('yinxiao', 240, 40, 0x808080), ('bg', 240, 320, 0x102040),
                          ('logoCP', 40, 20, 0xE0E0E0), ('logoSP', 40, 20, 0xE0E0E0), ('logo0', 60, 40, 0xE0C040),
                          ('logo1-1', 30, 30, 0xE08040), ('logo2', 30, 30, 0xE08040), ('logo5', 20, 20, 0xFFFFFF),
                          ('logo51', 20, 20, 0xFFFFA0), ('logo52', 20, 20, 0xFFFF40), ('last', 240, 320, 0x000000)]:
        image('l/' + name.lower(), w, h, c)
    # task marks: sequence 0 the 6-px mark, 1 the 10-px one, bobbing, bottom on the drawn point
    act('task', [[(0, 0, 6, 12), (0, 0, 10, 12)]],
        [[(0, 0, 0, -12)], [(0, 0, 0, -14)], [(0, 1, 0, -12)], [(0, 1, 0, -14)]],
        [[(0, 1), (0, 1), (1, 1), (1, 1)], [(2, 1), (2, 1), (3, 1), (3, 1)]])
    # title: sequences 0 and 1 sweep a bar over the seven entries, 2..8 mark entry 0..6
    image('cg_10l', 120, 20, 0xF0C040)
    bars = [[(0, 0, -60, -100 + 28 * k)] for k in range(7)]
    act('cg_jingling1', [[(0, 0, 120, 20)]], bars,
        [[(k, 1) for k in range(7)], [(k, 1) for k in range(6, -1, -1)]] + [one(k) for k in range(7)])
    # system page: 0 the cursor (blinking 2 px), 1..5 the page for entries 0..4 (a panel and
    # five plates 35 px apart from y 85)
    image('cg_12l', 160, 200, 0x405080)
    image('cg_13l', 140, 24, 0x8090C0)
    page = [(1, 0, -80, -100)] + [(2, 0, -70, -87 + 35 * i) for i in range(5)]
    act('cg_jingling2', [[(0, 0, 120, 20)], [(0, 0, 160, 200)], [(0, 0, 140, 24)]],
        [[(0, 0, -60, -10)], [(0, 0, -58, -10)], page],
        [[(0, 1), (0, 1), (1, 1), (1, 1)]] + [one(2)] * 5)
    # game menu: 0..3 the four tabs with tab i raised, 4..6 the page panel, bottom on the point
    image('ui_caidan', 176, 205, 0x7088B0)
    image('ui_text', 40, 20, 0xF0C040)
    tabs = [[(1, 0, -88 + 44 * j, -4 if j == i else 0) for j in range(4)] for i in range(4)]
    act('ui_menu', [[(0, 0, 176, 205)], [(0, 0, 40, 20)]], tabs + [[(0, 0, -88, -210)]],
        [one(i) for i in range(4)] + [one(4)] * 3)
    # battle: ui_battle 0 the bottom panel (2..5 the same), 1 the skill list's top edge;
    # ui_battle1 0..5 the six command cells with the chosen one large and raised, 6 none chosen
    image('ui_battle', 240, 60, 0x604830)
    image('ui_battle1', 28, 28, 0xE0B060)
    act('ui_battle', [[(0, 0, 240, 60), (0, 0, 150, 3)], [(0, 0, 28, 28)]],
        [[(0, 0, 0, -60)], [(0, 1, 0, -81)]], [one(0), one(1)] + [one(0)] * 4)
    cells = [(152 + c * 29, -58 + r * 29) for r in range(2) for c in range(3)]
    act('ui_battle1', [[(0, 0, 28, 28), (0, 0, 20, 20)]],
        [[(0, 0, x, y - 3) if j == s else (0, 1, x + 4, y + 4) for j, (x, y) in enumerate(cells)] for s in range(7)],
        [one(s) for s in range(7)])
    # maps: 16-px tiles grass, path, wall, water, tree, roof, door, flowers; the battle ground
    tiles = [0x58A848, 0xD8C080, 0x808080, 0x3868D0, 0x206020, 0xA04030, 0x704020, 0xE8D040]
    put('/map/tiles.p', png(128, 16, tiles, lambda x, y: x // 16))
    put('/map/b_yw.p', png(240, 320, [0x70A060]))


def midi():
    # format 0, 96 ticks a beat: tempo, a flute, eight notes, end of track
    ev = b'\0\xff\x51\x03\x07\xa1\x20\0\xc0\x49'
    for n in (60, 64, 67, 72, 67, 64, 62, 60):
        ev += b'\0\x90' + bytes([n, 80]) + b'\x60\x80' + bytes([n, 0])
    ev += b'\0\xff\x2f\0'
    put('/chengzhen.mid', b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96) + b'MTrk' + struct.pack('>I', len(ev)) + ev)


if __name__ == '__main__':
    enemies()
    skills()
    items()
    actors()
    ui()
    midi()
