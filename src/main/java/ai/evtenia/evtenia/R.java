package ai.evtenia.evtenia;

public final class R {
    public static final class xml {
        public static int videokitpaths; static {
            videokitpaths = 2131755013;
        }
        private xml() {}
    }
    private R() {}
}
