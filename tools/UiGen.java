/*
 * main reads tools/ui.txt twice: the first pass indexes every line's tokens by id in rects so that
 * "cells=" can look up other elements' rectangles, the second builds the layout groups and calls
 * anim for each animated entry. anim turns a spec into deduplicated Look values and a 256-entry
 * table mapping each action to look indexes; elements get animation ids in table order from 27 on,
 * written back into their layout record. Each animation then gets a record from record and shares
 * a sprite sheet, painted by sheet and paint, with every animation whose look list is equal. The
 * static font and rects must be set before anim or paint run.
 */
import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.List;
import javax.imageio.ImageIO;

/**
 * Writes src/main/assets/layout.bin and ui.bin (the UI layout store, com.game.ui.LayoutUtil) from
 * the table tools/ui.txt. Run from the repo root: java tools/UiGen.java
 *
 * A table line "G.E x y w h action frame speed value kind word [extra...]" is element E of layout
 * group G; "G.-" declares an empty group; "A.N w h kind word [extra...]" is UI animation N (0-26,
 * the ids the code names). Kind "-" has bounds only. Each other element gets its own animation
 * (from 27 on) with one solid placeholder per look, filling its rectangle, coloured by kind and
 * state, with its word drawn in WQY Zen Hei. Look 0 is the kind's normal state; action `action`
 * holds it, followed by a pressed look for kind button and a selected look for kind tab (Button2
 * shows sequence frame 1 when pressed or highlighted).
 * Extras: "N=state[:word]" makes action N (and still frame N) that look; "levels=N" gives a gauge
 * actions 0..N filled a/N; "steps=K" gives action `action` K frames filled s/(K-1) (a choice the
 * code shows by sequence frame); "seq=state:word,..." gives action `action` those frames; "still"
 * keeps a button to one frame; "cells=G.E,..." draws those elements' slot frames into this one's
 * art (slots that the code fills with item icons only). A word with "|" is a caption column: line
 * k in the 40-px row k (the first line a heading), for values the code draws beside it.
 * States: normal pressed disabled selected locked open on off empty full.
 */
public class UiGen {
   /**
    * Every animation record holds exactly this many actions, so levels= and "N=" numbers must stay
    * below it.
    */
   static final int ACTIONS = 256;
   static Font font;
   /**
    * Token arrays of every table line keyed by its first token such as "3.7"; filled before any
    * anim call, so cells= may name elements on later lines.
    */
   static Map<String, String[]> rects = new HashMap<>();

   /**
    * Record equality and toString cover every field, so looks with the same size, cells, kind,
    * state, word and fill are one image; size and cells are the same for all looks of one Anim.
    */
   record Look(int w, int h, String cells, String kind, String state, String word, int level,
         int levels) {}

   static class Anim {
      int w, h;
      String cells = "";
      List<Look> looks = new ArrayList<>();
      /**
       * actions[a] lists the look indexes action a shows in turn; each entry must be non-empty,
       * since record reads every one's first look.
       */
      int[][] actions = new int[ACTIONS][];
   }

   public static void main(String[] args) throws Exception {
      Font[] fs = Font.createFonts(new File("/usr/share/fonts/truetype/wqy/wqy-zenhei.ttc"));
      // The .ttc holds several faces; the first one is used for all text.
      font = fs[0];
      TreeMap<Integer, TreeMap<Integer, short[]>> groups = new TreeMap<>();
      Map<Integer, Anim> anims = new TreeMap<>();
      List<Object[]> elements = new ArrayList<>();
      List<String> lines = Files.readAllLines(Paths.get("tools/ui.txt"), StandardCharsets.UTF_8);
      for (String raw : lines) rects.put(raw.split(" ")[0], raw.trim().split("\\s+"));
      for (String raw : lines) {
         String line = raw.trim();
         if (line.isEmpty() || line.startsWith("#")) continue;
         String[] t = line.split("\\s+");
         String[] id = t[0].split("\\.");
         if (id[0].equals("A")) {
            // "A.N w h kind word" leaves extras from the sixth token on; UI animations have no
            // position and use action 0.
            String[] extras = Arrays.copyOfRange(t, 5, t.length);
            anims.put(Integer.parseInt(id[1]), anim(0, 0, i(t[1]), i(t[2]), t[3], t[4], 0, extras));
            continue;
         }
         int g = Integer.parseInt(id[0]);
         // A group is created even for a "G.-" line, which matters only when it is the highest
         // number, since the group count is the largest number plus one and gaps are written empty
         // anyway.
         TreeMap<Integer, short[]> group = groups.computeIfAbsent(g, k -> new TreeMap<>());
         if (id[1].equals("-")) continue;
         short[] r = new short[9];
         // Tokens x y w h land in r[0..3] and action frame speed value in r[5..8], leaving r[4]
         // for the animation id; "2.1 10 20 80 40 3 0 1 5" gives {10, 20, 80, 40, -1, 3, 0, 1, 5}.
         for (int k = 0; k < 8; k++) r[k < 4 ? k : k + 1] = (short) i(t[k + 1]);
         // -1 means no animation, which kind "-" keeps.
         r[4] = -1;
         group.put(Integer.parseInt(id[1]), r);
         if (!t[9].equals("-")) {
            String[] extras = Arrays.copyOfRange(t, 11, t.length);
            // The action passed on is r[5]; left and top only offset cells= rectangles.
            elements.add(new Object[]{r, anim(r[0], r[1], r[2], r[3], t[9], t[10], r[5], extras)});
         }
      }
      // Ids 0 to 26 belong to the A lines, so element animations start at 27 in table order; r is
      // the same array stored in the group map, so the id set here is what layout.bin gets.
      int next = 27;
      for (Object[] el : elements) {
         short[] r = (short[]) el[0];
         r[4] = (short) next;
         anims.put(next++, (Anim) el[1]);
      }
      // Sprites: one sheet per distinct set of looks, shared by the animations that show it.
      Map<List<Look>, Integer> sheetIds = new LinkedHashMap<>();
      List<byte[]> sprites = new ArrayList<>();
      List<byte[]> records = new ArrayList<>();
      for (int a = 0; a < next; a++) {
         Anim an = anims.get(a);
         // Ids below next that no line defined get a plain 28 by 28 panel, so ui.bin has a record
         // for every id from 0.
         if (an == null) an = anim(0, 0, 28, 28, "panel", "-", 0, new String[0]);
         // List equality compares looks in order, so two animations share a sheet only when look k
         // matches for every k.
         Integer sid = sheetIds.get(an.looks);
         if (sid == null) {
            sheetIds.put(an.looks, sid = sprites.size());
            sprites.add(sheet(an));
         }
         records.add(record(an, sid));
      }
      ByteArrayOutputStream ui = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(ui);
      out.writeShort(records.size());
      out.writeShort(sprites.size());
      // ui.bin holds the record archive and then the sprite archive, in animation id and sheet
      // order.
      archive(out, records);
      archive(out, sprites);
      Files.write(Paths.get("src/main/assets/ui.bin"), ui.toByteArray());
      ByteArrayOutputStream lay = new ByteArrayOutputStream();
      out = new DataOutputStream(lay);
      out.writeShort(records.size());
      out.writeShort(sprites.size());
      // Groups missing below the highest number are written with no elements.
      int groupCount = groups.lastKey() + 1;
      out.writeShort(groupCount);
      for (int g = 0; g < groupCount; g++) {
         TreeMap<Integer, short[]> group = groups.getOrDefault(g, new TreeMap<>());
         // Elements are indexed from 0 to the highest number; gaps get a zero rect, animation -1
         // and speed 1 so indexes stay positional.
         int n = group.isEmpty() ? 0 : group.lastKey() + 1;
         out.writeShort(n);
         for (int e = 0; e < n; e++) {
            short[] r = group.getOrDefault(e, new short[]{0, 0, 0, 0, -1, 0, 0, 1, 0});
            for (short v : r) out.writeShort(v);
         }
      }
      Files.write(Paths.get("src/main/assets/layout.bin"), lay.toByteArray());
      System.out.println(records.size() + " animations, " + sprites.size() + " sprites, " + groupCount
         + " groups");
   }

   static int i(String s) {
      return Integer.parseInt(s);
   }

   static Anim anim(int left, int top, int w, int h, String kind, String word, int action,
         String[] extras) {
      Anim an = new Anim();
      // Width and height are at least 2, so the sheet image and the centring offsets are never
      // empty.
      an.w = Math.max(w, 2);
      an.h = Math.max(h, 2);
      // "cells=G.E,...": slot frames of those elements, drawn into this panel's art.
      for (String ex : extras)
         if (ex.startsWith("cells="))
            for (String e : ex.substring(6).split(",")) {
               String[] r = rects.get(e);
               // Each listed element's rect is stored relative to this panel: a panel at 100,50
               // with cell 1.3 at 110,60 of 24 by 24 adds "10,10,24,24;". A name not in the table
               // throws here.
               an.cells += (i(r[1]) - left) + "," + (i(r[2]) - top) + "," + r[3] + "," + r[4] + ";";
            }
      // Underscores stand for spaces because table tokens are split on whitespace.
      word = word.equals("-") ? "" : word.replace('_', ' ');
      // Keyed by Look.toString, so asking again for an equal look returns its existing index
      // instead of adding it twice.
      Map<String, Integer> index = new HashMap<>();
      int normal = look(an, index, kind, "normal", word, 0, 0);
      // All 256 entries share this one array; the code below only replaces entries or writes into
      // arrays it has just made, so the shared one never changes.
      Arrays.fill(an.actions, new int[]{normal});
      boolean still = false;
      // Extras apply in order, so a later one for the same action wins; the button, tab and frame
      // step runs after all of them.
      for (String x : extras) {
         if (x.equals("still")) still = true;
         else if (x.startsWith("levels=")) {
            int n = i(x.substring(7));
            // Actions 0 to N inclusive get fills 0/N to N/N; with levels=4, action 2 shows a
            // half-filled bar.
            for (int a = 0; a <= n; a++) {
               an.actions[a] = new int[]{look(an, index, kind, "normal", word, a, n)};
            }
         } else if (x.startsWith("steps=")) {
            int n = i(x.substring(6));
            an.actions[action] = new int[n];
            for (int s = 0; s < n; s++) {
               // Frame s is filled s/(K-1) and its word ends in the step number, so every step is
               // its own look; with steps=1 the level count is 0 and no bar is drawn.
               an.actions[action][s] = look(an, index, kind, "normal", word + " " + s, s, n - 1);
            }
         } else if (x.startsWith("seq=")) {
            String[] seq = x.substring(4).split(",");
            an.actions[action] = new int[seq.length];
            for (int s = 0; s < seq.length; s++) an.actions[action][s] = look(an, index, kind, seq[s], word);
         } else if (!x.startsWith("cells=")) {
            // Any other extra is "N=state[:word]": action N shows that single look, and an N that
            // is not an int throws.
            String[] kv = x.split("=", 2);
            an.actions[i(kv[0])] = new int[]{look(an, index, kind, kv[1], word)};
         }
      }
      // Button, tab and frame get a second frame for the pressed or selected look; only the first
      // frame already set for the action is kept, so steps= or seq= on these kinds keep just their
      // first frame unless "still" is given.
      if ((kind.equals("button") || kind.equals("tab") || kind.equals("frame")) && !still) {
         int pressed = look(an, index, kind, kind.equals("tab") ? "selected" : "pressed", word, 0, 0);
         an.actions[action] = new int[]{an.actions[action][0], pressed};
      }
      return an;
   }

   /** The look "state[:word]" (the element's word when none is given). */
   static int look(Anim an, Map<String, Integer> index, String kind, String spec, String word) {
      String[] sw = spec.split(":", 2);
      // Without ":" the element's word is used; a word after ":" has its underscores turned into
      // spaces like the main word.
      return look(an, index, kind, sw[0], sw.length > 1 ? sw[1].replace('_', ' ') : word, 0, 0);
   }

   static int look(Anim an, Map<String, Integer> index, String kind, String state, String word, int level,
         int levels) {
      Look l = new Look(an.w, an.h, an.cells, kind, state, word, level, levels);
      // New looks are appended, so indexes follow first use and index 0 is always the normal look
      // made first.
      return index.computeIfAbsent(l.toString(), k -> {
         an.looks.add(l);
         return an.looks.size() - 1;
      });
   }

   /**
    * A table of n+1 ints, a leading 0 and then each part's end offset, followed by the parts back
    * to back: parts of 10 and 4 bytes give 0, 10, 14 and then 14 bytes.
    */
   static void archive(DataOutputStream out, List<byte[]> parts) throws IOException {
      int off = 0;
      out.writeInt(0);
      for (byte[] p : parts) out.writeInt(off += p.length);
      for (byte[] p : parts) out.write(p);
   }

   /** One animation record (AnimationData.readData, format 202): still frame k shows look k. */
   static byte[] record(Anim an, int sprite) throws IOException {
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      DataOutputStream o = new DataOutputStream(b);
      // Frame groups 0-63 show action N's first look (still frame N); group 64 + k shows look k.
      int n = an.looks.size(), frames = 64 + n;
      o.writeShort(9999);
      o.writeShort(202);
      o.writeShort(1);
      o.writeShort(sprite);
      o.writeShort(0);
      o.writeByte(0);
      o.writeShort(n);
      // One entry per sheet region: the sheet index in the high 16 bits, region k in the low 16.
      for (int k = 0; k < n; k++) o.writeInt(sprite << 16 | k);
      // 64 fixed frames for still frames 0 to 63, then one frame per look.
      o.writeShort(frames);
      o.write(new byte[frames * 2]);
      for (int f = 0; f < frames; f++) o.writeByte(1);
      // Offsets 0 to frames step by 1, so every frame spans exactly one region entry.
      for (int f = 0; f <= frames; f++) o.writeShort(f);
      o.writeShort(frames);
      for (int f = 0; f < frames; f++) {
         // Frame f below 64 shows the first look of action f and frame 64+k shows look k; the look
         // index is shifted up to bit 18.
         o.writeInt((f < 64 ? an.actions[f][0] : f - 64) << 18);
         // Half the size negated centres the region: width 101 gives -50 here and 51 on the right
         // in the box below.
         o.writeShort(-(an.w >> 1));
         o.writeShort(-(an.h >> 1));
      }
      // Then 256 length bytes, each action's start offset at 2 bytes per entry and the total, so
      // with one frame per action the offsets run 0, 2, 4 and so on.
      o.writeShort(ACTIONS);
      o.write(new byte[ACTIONS]);
      int parts = 0;
      for (int[] a : an.actions) {
         o.writeByte(a.length);
         parts += a.length;
      }
      int off = 0;
      for (int[] a : an.actions) {
         o.writeShort(off);
         off += a.length * 2;
      }
      o.writeShort(off);
      o.writeShort(parts);
      o.write(new byte[parts * 6]);
      for (int[] a : an.actions)
         for (int f : a) {
            // Refers to frame 64+f, the frame of look f, with bit 10 set; looks must stay below
            // 960 so 64+f never reaches bit 10.
            o.writeShort(64 + f | 1 << 10);
            o.writeShort(0);
         }
      o.writeShort(1);
      o.writeShort(1);
      // The same centred box is written twice: width 80 gives -40 to 40.
      for (int k = 0; k < 2; k++) {
         o.writeShort(-(an.w >> 1));
         o.writeShort(-(an.h >> 1));
         o.writeShort(an.w - (an.w >> 1));
         o.writeShort(an.h - (an.h >> 1));
      }
      o.writeShort(0);
      return b.toByteArray();
   }

   /** One sprite (SpriteData.read, PNG with regions): the looks stacked top to bottom. */
   static byte[] sheet(Anim an) throws IOException {
      int n = an.looks.size();
      // Look k sits at row h*k; three looks of 80 by 40 make an 80 by 120 image with look 2 from
      // row 80. ARGB pixels start transparent, which is what ring and frame interiors keep.
      BufferedImage img = new BufferedImage(an.w, an.h * n, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = img.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      for (int k = 0; k < n; k++) paint(g, an.looks.get(k), 0, an.h * k);
      g.dispose();
      ByteArrayOutputStream png = new ByteArrayOutputStream();
      ImageIO.write(img, "png", png);
      ByteArrayOutputStream b = new ByteArrayOutputStream();
      DataOutputStream o = new DataOutputStream(b);
      // Region sizes, all w by h, then their top-left corners, then the PNG behind its byte
      // length.
      o.writeByte(0);
      o.writeShort(n);
      for (int k = 0; k < n; k++) {
         o.writeShort(an.w);
         o.writeShort(an.h);
      }
      for (int k = 0; k < n; k++) {
         o.writeShort(0);
         o.writeShort(an.h * k);
      }
      o.writeByte(0);
      o.writeShort(0);
      o.writeInt(png.size());
      png.writeTo(o);
      return b.toByteArray();
   }

   /** Fill and edge by kind, changed by state; text white on dark fills, dark on light ones. */
   static final Map<String, int[]> KINDS = new HashMap<>();
   static {
      // Triples of kind name, fill and edge colour in hex; the loop reads three tokens at a time,
      // so every kind needs all three.
      String[] t = ("bg 1c2636 3c4c66 panel 26344c 8ca2c4 text 10161f 56688a button 2c74c4 d4e6ff"
         + " tab 70489e e2d4ff cell 2e4a36 9cc8a2 gauge 1a1a1a b0b0b0 icon b4662a ffe2b4 title 6e1c1c e8c060"
         + " ring 000000 ffe040 frame 000000 d4e6ff row 66668a dcdcec paper e8e0c8 8a7a50"
         + " banner 6e6e6e b4b4b4").split(" ");
      for (int k = 0; k < t.length; k += 3) {
         KINDS.put(t[k], new int[]{Integer.parseInt(t[k + 1], 16), Integer.parseInt(t[k + 2], 16)});
      }
   }


   static void paint(Graphics2D g, Look l, int x, int y) {
      // Unknown kinds fall back to the panel colours.
      int[] c = KINDS.getOrDefault(l.kind(), KINDS.get("panel"));
      int fill = c[0], edge = c[1], ink = kind(l, "paper") ? 0x302010 : 0xffffff;
      switch (l.state()) {
         // Pressed scales each channel to 55%, so button fill 2c74c4 becomes 183f6b, while paper
         // gets a fixed dark fill; states not listed, normal included, keep the kind's colours.
         case "pressed" -> { fill = kind(l, "paper") ? 0x2a2418 : shade(fill, 0.55f); edge = 0xffe040; }
         case "disabled", "locked" -> { fill = 0x4c4c4c; edge = 0x808080; ink = 0xb4b4b4; }
         case "selected", "full" -> { fill = 0xd8a424; edge = 0xffffff; ink = 0x201400; }
         case "open", "on" -> { fill = 0x2c8c4c; edge = 0xc0ffc0; }
         case "off", "empty" -> { fill = 0x7c2c2c; edge = 0xffb4b4; }
         default -> { }
      }
      int w = l.w(), h = l.h();
      // Ring and frame are outlines only: the 3 px stroke on a rect one pixel in reaches the cell
      // edge, and the inside stays transparent.
      if (l.kind().equals("ring") || l.kind().equals("frame")) {
         g.setColor(new Color(edge));
         g.setStroke(new BasicStroke(3));
         g.drawRect(x + 1, y + 1, w - 3, h - 3);
         if (l.word().isEmpty()) return;
         // A frame's word sits small in its bottom-right corner, clear of what the code draws inside.
         g.setFont(font.deriveFont(Font.PLAIN, 12f));
         // Right-aligned with a 5 px margin, drawn black one pixel down-right first as a shadow.
         int tx = x + w - 5 - g.getFontMetrics().stringWidth(l.word());
         g.setColor(Color.BLACK);
         g.drawString(l.word(), tx + 1, y + h - 4);
         g.setColor(new Color(edge));
         g.drawString(l.word(), tx, y + h - 5);
         return;
      }
      g.setColor(new Color(fill));
      g.fillRect(x, y, w, h);
      // The bar is inset 2 px, green once full and red before; width 104 at level 1 of 4 gives 100
      // * 1 / 4 = 25 px.
      if (l.levels() > 0) {
         g.setColor(new Color(l.level() == l.levels() ? 0x40c060 : 0xc83c3c));
         g.fillRect(x + 2, y + 2, (w - 4) * l.level() / l.levels(), h - 4);
      }
      // Slot frames from cells= are drawn over the fill, each with a 1 px edge inside its own
      // rect.
      for (String cell : l.cells().split(";")) {
         if (cell.isEmpty()) continue;
         String[] r = cell.split(",");
         int[] k = KINDS.get("cell");
         g.setColor(new Color(k[0]));
         g.fillRect(x + i(r[0]), y + i(r[1]), i(r[2]), i(r[3]));
         g.setColor(new Color(k[1]));
         g.drawRect(x + i(r[0]), y + i(r[1]), i(r[2]) - 1, i(r[3]) - 1);
      }
      // Looks 6 px or less in either side get no border, only the fill.
      if (w > 6 && h > 6) {
         g.setColor(new Color(edge));
         g.setStroke(new BasicStroke(2));
         g.drawRect(x + 1, y + 1, w - 3, h - 3);
      }
      if (l.word().isEmpty()) return;
      if (l.word().contains("|")) {
         // A caption column: line k in the 40-px row k, for the values the code draws beside it.
         String[] lines = l.word().split("\\|");
         g.setFont(font.deriveFont(Font.PLAIN, 20f));
         for (int k = 0; k < lines.length; k++) {
            g.setColor(Color.BLACK);
            // Baselines at 28, 68, 108 and so on under a black copy one pixel down-right; the
            // heading line is light yellow, the rest in ink.
            g.drawString(lines[k], x + 9, y + 40 * k + 29);
            g.setColor(new Color(k == 0 ? 0xffe080 : ink));
            g.drawString(lines[k], x + 8, y + 40 * k + 28);
         }
         return;
      }
      // The smaller of h-6, 26 and width per character unit, but never below 9 even if the word
      // then overflows: four CJK characters in 110 by 40 give min(34, 26, 26) = 26, in 50 px width
      // 44/4 = 11.
      int size = Math.max(9, Math.min(Math.min(h - 6, 26), (w - 6) / Math.max(1, width(l.word()))));
      Font f = font.deriveFont(Font.PLAIN, size);
      g.setFont(f);
      FontMetrics m = g.getFontMetrics();
      int tx = x + (w - m.stringWidth(l.word())) / 2;
      // Centred on the font's line height, with the baseline an ascent below the top of that line.
      int ty = y + (h - m.getHeight()) / 2 + m.getAscent();
      // Words on large panels sit in their top-left corner, out of the way of what the code draws.
      if (h > 90) {
         tx = x + 6;
         ty = y + 4 + m.getAscent();
      }
      // The shadow is black under white ink and white under any other ink.
      g.setColor(new Color(ink == 0xffffff ? 0x000000 : 0xffffff));
      g.drawString(l.word(), tx + 1, ty + 1);
      g.setColor(new Color(ink));
      g.drawString(l.word(), tx, ty);
   }

   /** Width of a word in font-size units (CJK 1, others about a half). */
   static int width(String s) {
      float u = 0;
      // Characters below U+2E80 count 0.55, the rest 1; adding 0.4 before rounding leans upward:
      // "OK" gives 1.1, then 1.5, then 2, and one CJK character gives 1.4, then 1.
      for (char ch : s.toCharArray()) u += ch < 0x2e80 ? 0.55f : 1f;
      return Math.max(1, Math.round(u + 0.4f));
   }

   static boolean kind(Look l, String kind) {
      return l.kind().equals(kind);
   }

   static int shade(int rgb, float k) {
      // Scales red, green and blue by k and truncates each; a k above 1 could carry into the next
      // channel, and only 0.55 is passed.
      return (int) ((rgb >> 16 & 255) * k) << 16 | (int) ((rgb >> 8 & 255) * k) << 8 | (int) ((rgb & 255) * k);
   }
}
