package net.garnedor.gb.resources;

public final class R {
    private R() {}

    public final static class string {
        public final static int app_name = 0x7F120058;

        private string() {}
    }
}
