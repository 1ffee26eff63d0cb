/*
 * Stand-in for the media hosts that ads and screens load images from: GET /img/<w>x<h>.png on
 * localhost and ads.publisher.example answers a PNG of that size, drawn as one solid colour.
 * Part of StubServer.
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class MediaRoutes {
    private static final Pattern IMAGE = Pattern.compile("/img/(\\d+)x(\\d+)\\.png");

    private MediaRoutes() {
    }

    static void register() {
        for (String host : new String[]{"localhost", "ads.publisher.example"}) {
            StubServer.route(host, "/img/*", MediaRoutes::image);
        }
    }

    /** A PNG of the width and height that the path names; 404 for any other path. */
    static StubServer.Response image(StubServer.Request request) throws Exception {
        Matcher size = IMAGE.matcher(request.path);
        if (!size.matches()) {
            return StubServer.Response.text(404, "text/plain", "no image " + request.path);
        }
        BufferedImage image = new BufferedImage(Integer.parseInt(size.group(1)), Integer.parseInt(size.group(2)),
                BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(0x3366CC));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return new StubServer.Response(200, "image/png", png.toByteArray());
    }
}
