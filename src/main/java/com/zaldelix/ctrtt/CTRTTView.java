/*
 * Sets up the view. The constructor lists a table of in-app product entries, then replaces the BIG
 * and SMALL font sets in ZFontConfigs. It then creates a CTRTTRenderer, gives it this view's
 * jniManager, installs it with setRenderer and registers it in jniManager under the key
 * "renderer". ProductWrapper pairs a product postfix with a display price and an amount, and can
 * convert itself to a ZBillingManager.HardcodeProductDescription under a given id prefix.
 */
package com.zaldelix.ctrtt;

import android.graphics.Color;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.zaldelix.zframework.ZView;
import com.zaldelix.zframework.billing.ZBillingManager;
import com.zaldelix.zframework.font.ZFontConfigs;

public class CTRTTView extends ZView {
    /**
     * Immutable holder for one product entry; every field is final and set only in the
     * constructor.
     */
    private static class ProductWrapper {
        public final String postfix;
        public final String price;
        public final int amount;
        public final String id;

        public ProductWrapper(String postfix, String price, int amount) {
            this.postfix = postfix;
            this.price = price;
            this.amount = amount;

            // The stored id always uses the fixed com.zaldelix.timetravel prefix, so postfix
            // bundle1 gives com.zaldelix.timetravel.bundle1.
            this.id = "com.zaldelix.timetravel." + postfix;
        }

        /**
         * Builds the id from the caller's prefix rather than from the stored id, so prefix "p"
         * with postfix "xmashat" yields "p.xmashat"; price and amount pass through unchanged.
         */
        public ZBillingManager.HardcodeProductDescription toProductDescription(String prefix) {
            String id = prefix + "." + this.postfix;
            return new ZBillingManager.HardcodeProductDescription(id, this.price, this.amount);
        }

    }

    public CTRTTView(FragmentActivity parent, RelativeLayout parent_layout) {
        super(parent, parent_layout);

        // Each entry is postfix, display price string and amount; only bundle1 (10) and bundle2
        // (20) carry a nonzero amount, all others use 0.
        ProductWrapper[] PLAYER_AVAILABLE_PRODUCTS =
                {
                        new ProductWrapper("bundle1", "$ 1.99", 10),
                        new ProductWrapper("bundle2", "$ 2.99", 20),
                        new ProductWrapper("bundle3", "$ 29.99", 0),

                        //extra bundles
                        new ProductWrapper("bundle4", "$ 1.99", 0),
                        new ProductWrapper("bundle5", "$ 2.99", 0),
                        new ProductWrapper("bundle6", "$ 29.99", 0),

                        //disco-pack (disco)
                        new ProductWrapper("unlockdisco", "$ 0.99", 0),

                        //zone unlock
                        new ProductWrapper("unlockegypt", "$ 0.99", 0),
                        new ProductWrapper("unlockfuture", "$ 0.99", 0),
                        new ProductWrapper("unlockgreece", "$ 0.99", 0),
                        new ProductWrapper("unlockpirateship", "$ 0.99", 0),
                        new ProductWrapper("unlockrenaissance", "$ 0.99", 0),
                        new ProductWrapper("unlockstoneage", "$ 0.99", 0),
                        new ProductWrapper("unlockwildwest", "$ 0.99", 0),

                        //other zones
                        new ProductWrapper("unlockchina", "$ 0.99", 0),
                        new ProductWrapper("unlockindustrial", "$ 0.99", 0),
                        new ProductWrapper("unlockuniverse", "$ 0.99", 0),

                        //xmas-hat
                        new ProductWrapper("xmashat", "$ 0.99", 0),

                        //no ads (NBO)
                        new ProductWrapper("no_ads_nbo", "$ 0.99", 0),

                        //tests
                        new ProductWrapper("nbo_test", "$ 0.99", 0),
                };

        // updateFontConfigs is protected and called from the constructor, so an override in a
        // subclass would run before that subclass's own field initializers.
        updateFontConfigs();

        renderer = new CTRTTRenderer();
        // The renderer shares this view's jniManager instead of holding its own.
        renderer.jniManager = jniManager;

        setRenderer(renderer);
        // Makes the renderer reachable through jniManager by the key "renderer".
        jniManager.put("renderer", renderer);
    }

    /**
     * For each of FONT.BIG and FONT.SMALL, builds three ZFontConfig entries, wraps them in array
     * order in a FontConfigSet and passes that to ZFontConfigs.redefineConfig.
     */
    protected void updateFontConfigs() {
        ZFontConfigs.ZFontConfig config;
        ZFontConfigs.ZFontConfig[] configs = new ZFontConfigs.ZFontConfig[3];

        // A new ZFontConfig is created before each block; reusing one object would leave all three
        // slots pointing at the settings of the last block.
        config = new ZFontConfigs.ZFontConfig();
        config.generateBackgroundPaint();
        config.size = 37;
        config.o_top = 25;
        config.o_bottom = 10;
        config.o_xTotal = 7;
        config.bold = true;
        config.charoff = -2;
        config.lineoff = -12;
        config.spacewidth = 8;
        // BIG entries get a gray stroke paint over white letters; the SMALL entries below set no
        // stroke paint.
        config.generateStrokePaint(ZFontConfigs.gray, 6, 0.05f, 0, 1.0f);
        config.generateLetterPaint(Color.WHITE);
        configs[0] = config;

        config = new ZFontConfigs.ZFontConfig();
        config.generateBackgroundPaint();
        config.size = 37;
        config.o_top = 25;
        config.o_bottom = 12;
        config.o_xTotal = 7;
        config.bold = true;
        config.charoff = -2;
        config.lineoff = -12;
        config.spacewidth = 8;
        config.generateStrokePaint(ZFontConfigs.gray, 6, 0.05f, 0, 1.0f);
        config.generateLetterPaint(Color.WHITE);
        configs[1] = config;

        config = new ZFontConfigs.ZFontConfig();
        config.generateBackgroundPaint();
        // The third BIG entry uses size 40 instead of 37, o_top 24 instead of 25 and o_bottom 15;
        // the first two differ only in o_bottom, 10 versus 12.
        config.size = 40;
        config.o_top = 24;
        config.o_bottom = 15;
        config.o_xTotal = 7;
        config.bold = true;
        config.charoff = -2;
        config.lineoff = -12;
        config.spacewidth = 8;
        config.generateStrokePaint(ZFontConfigs.gray, 6, 0.05f, 0, 1.0f);
        config.generateLetterPaint(Color.WHITE);
        configs[2] = config;

        ZFontConfigs.redefineConfig(ZFontConfigs.FONT.BIG, new ZFontConfigs.FontConfigSet(configs[0], configs[1], configs[2]));


        configs = new ZFontConfigs.ZFontConfig[3];

        config = new ZFontConfigs.ZFontConfig();
        config.generateBackgroundPaint();
        config.size = 30;
        config.o_top = 35;
        config.o_bottom = 14;
        config.o_xTotal = 2;
        config.bold = true;
        config.charoff = -2;
        config.lineoff = -12;
        config.spacewidth = 10;
        config.generateLetterPaint(Color.WHITE);
        configs[0] = config;

        config = new ZFontConfigs.ZFontConfig();
        config.generateBackgroundPaint();
        config.size = 30;
        config.o_top = 35;
        // The three SMALL entries are identical except o_bottom, which is 14, 4 and 14.
        config.o_bottom = 4;
        config.o_xTotal = 2;
        config.bold = true;
        config.charoff = -2;
        config.lineoff = -12;
        config.spacewidth = 10;
        config.generateLetterPaint(Color.WHITE);
        configs[1] = config;

        config = new ZFontConfigs.ZFontConfig();
        config.generateBackgroundPaint();
        config.size = 30;
        config.o_top = 35;
        config.o_bottom = 14;
        config.o_xTotal = 2;
        config.bold = true;
        config.charoff = -2;
        config.lineoff = -12;
        config.spacewidth = 10;
        config.generateLetterPaint(Color.WHITE);
        configs[2] = config;

        ZFontConfigs.redefineConfig(ZFontConfigs.FONT.SMALL, new ZFontConfigs.FontConfigSet(configs[0], configs[1], configs[2]));
    }
}
