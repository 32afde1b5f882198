package cn.lorvaria.collapsegakuen2assist;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
