package com.belvalin.host;

import com.belvalin.BelvaLinSdk;
import com.belvalin.R;
import com.belvalin.beans.ChannelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Built-in channel lists, used while the server's list is not loaded. Every language starts with
 * the channels the app has its own pages for: rec, video, local and funny.
 */
public final class ChannelLists {

    private ChannelLists() {
    }

    public interface ChannelSource {
        /**
         * A new list on each call.
         */
        List<ChannelItem> load();
    }

    /**
     * Builds selected channels in the given order; "rec" is named from the string resource, the
     * others by their code.
     */
    static class CodeChannels implements ChannelSource {
        private final String[] codes;

        CodeChannels(String... codes) {
            this.codes = codes;
        }

        @Override
        public List<ChannelItem> load() {
            List<ChannelItem> channels = new ArrayList<>();
            for (int i = 0; i < codes.length; i++) {
                String code = codes[i];
                channels.add(new ChannelItem(code, nameOf(code), i, true));
            }
            return channels;
        }

        private static String nameOf(String code) {
            if ("rec".equals(code) && BelvaLinSdk.getContext() != null) {
                return BelvaLinSdk.getContext().getString(R.string.for_you);
            }
            return Character.toUpperCase(code.charAt(0)) + code.substring(1);
        }
    }

    public static class DefaultChannels extends CodeChannels {
        public DefaultChannels() {
            super("rec", "video", "local", "funny");
        }
    }

    public static class EnglishChannels extends DefaultChannels {
    }

    public static class HindiChannels extends DefaultChannels {
    }

    public static class TamilChannels extends DefaultChannels {
    }

    public static class TeluguChannels extends DefaultChannels {
    }

    public static class MalayalamChannels extends DefaultChannels {
    }

    public static class KannadaChannels extends DefaultChannels {
    }

    public static class PunjabiChannels extends DefaultChannels {
    }

    public static class MarathiChannels extends DefaultChannels {
    }

    public static class BengaliChannels extends DefaultChannels {
    }

    public static class GujaratiChannels extends DefaultChannels {
    }
}
