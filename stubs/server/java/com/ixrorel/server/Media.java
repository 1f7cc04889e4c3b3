/*
 * Stand-in for the app's backend: makes the small files the seed's items point at, at start:
 * solid-colour PNG pictures and short sine-tone WAV sounds (16-bit PCM), kept under /files/.
 */
package com.ixrorel.server;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Media {

    private Media() {
    }

    /** Every picture and sound the seed refers to. */
    static void make(Store store) {
        for (JsonObject u : store.seedList("users")) {
            String id = u.get("displayId").getAsString();
            store.files.put("avatar/" + id + ".png", png("avatar" + id, 96, 96));
            if (u.has("duangSeconds")) store.files.put("duang/" + id + ".wav", wav(330 + Store.num(id) % 200, u.get("duangSeconds").getAsInt()));
        }
        store.files.put("avatar/default.png", png("avatar", 96, 96));
        for (JsonObject c : store.seedList("creaks")) {
            long id = c.get("id").getAsLong();
            store.files.put("creak/" + id + ".wav", wav(262 + 30 * id, c.get("seconds").getAsInt()));
            store.files.put("cover/creak-" + id + ".png", png("creak" + id, 240, 240));
        }
        for (JsonObject m : store.seedList("music")) {
            long id = m.get("id").getAsLong();
            store.files.put("music/" + id + ".wav", wav(m.get("tone").getAsInt(), m.get("seconds").getAsInt()));
            store.files.put("img/music-" + id + ".png", png("music" + id, 120, 120));
        }
        for (JsonObject e : store.seedList("effects")) {
            long id = e.get("id").getAsLong();
            store.files.put("effect/" + id + ".wav", wav(e.get("tone").getAsInt(), e.get("seconds").getAsInt()));
            store.files.put("img/effect-" + id + ".png", png("effect" + id, 120, 120));
        }
        for (JsonObject t : store.seedList("textCategories"))
            store.files.put("img/text-" + t.get("id").getAsLong() + ".png", png("text" + t.get("id"), 120, 120));
        for (JsonObject t : store.seedList("feedTabs"))
            store.files.put("img/tab-" + t.get("sortType").getAsInt() + ".png", png("tab" + t.get("sortType"), 120, 120));
        for (JsonObject p : store.seedList("photos"))
            store.files.put("photo/" + p.get("id").getAsLong() + ".png",
                    png("photo" + p.get("id"), p.get("width").getAsInt(), p.get("height").getAsInt()));
        for (JsonObject t : store.seedList("templates"))
            store.files.put("template/" + t.get("id").getAsLong() + ".png", png("template" + t.get("id"), 90, 160));
        for (JsonObject l : store.seedList("launchMedia")) {
            store.files.put("launch/" + l.get("id").getAsLong() + ".wav", wav(l.get("tone").getAsInt(), l.get("seconds").getAsInt()));
            store.files.put("launch/" + l.get("id").getAsLong() + ".png", png("launch" + l.get("id"), 240, 240));
        }
        for (int type = 1; type < Store.MSG_NAMES.length; type++)
            store.files.put("icon/msg-" + type + ".png", png("msg" + type, 96, 96));
        JsonObject release = store.seed.getAsJsonObject("release");
        if (release != null)
            store.files.put(release.get("file").getAsString(), apk(release.get("package").getAsString(), release.get("version").getAsString()));
    }

    /**
     * The update package offered by /app/version/checkVersion: a zip whose manifest names the package and
     * version. It is not signed or installable; the app checks its size, MD5 and signature.
     */
    static byte[] apk(String pkg, String version) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
            zip.write(("<manifest package=\"" + pkg + "\" versionName=\"" + version + "\" />").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /**
     * A solid picture whose colour comes from the name, so different items look different: the hue steps by the
     * golden ratio with the name's hash, so names that differ in their last character (photo1, photo2, ...) get
     * hues far apart.
     */
    static byte[] png(String name, int width, int height) {
        double hue = name.hashCode() * 0.6180339887498949;
        int rgb = java.awt.Color.HSBtoRGB((float) (hue - Math.floor(hue)), 0.6f, 0.8f);
        byte r = (byte) (rgb >> 16), g = (byte) (rgb >> 8), b = (byte) rgb;
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + width * 3];
                for (int x = 0; x < width; x++) {
                    row[1 + 3 * x] = r;
                    row[2 + 3 * x] = g;
                    row[3 + 3 * x] = b;
                }
                for (int y = 0; y < height; y++) z.write(row);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteBuffer ihdr = ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2)
                    .put((byte) 0).put((byte) 0).put((byte) 0);
            chunk(out, "IHDR", ihdr.array());
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** A mono 16-bit 22.05 kHz WAV with a sine tone that fades in and out. */
    static byte[] wav(long freq, int seconds) {
        int rate = 22050, n = rate * Math.max(1, seconds);
        ByteBuffer buf = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
        buf.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + 2 * n).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        buf.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        buf.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(2 * n);
        int fade = rate / 20;
        for (int i = 0; i < n; i++) {
            double env = Math.min(1.0, Math.min(i, n - 1 - i) / (double) fade);
            buf.putShort((short) (Math.sin(2 * Math.PI * freq * i / rate) * 8000 * env));
        }
        return buf.array();
    }
}
