package com.calvolio.ad.json.op;

import com.calvolio.ad.adapter.op.OpAdapter;

/**
 * The server's interstitial.json.
 */
public class Interstitial {
    public Content[] contents;

    public static class Content {
        // the promoted app's package name
        public String id;
        public Creative creative;

        // a bare content (only the id) finds the loaded creative by id
        public Creative getCreative() {
            if (creative == null) {
                for (Content loaded : OpAdapter.contents()) {
                    if (loaded.id.equals(id)) {
                        return loaded.creative;
                    }
                }
            }
            return creative;
        }
    }

    public static class Creative {
        public String portrait;
        public String landscape;
    }
}
