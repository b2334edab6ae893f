package androidx.test.core.ktx;

public final class R {
  private R() {}

  public static final class id {
    public static final int view_tree_lifecycle_owner = 0x7f090417;

    private id() {}
  }

  public static final class style {
    public static final int WhiteBackgroundDialogTheme = 0x7f1402fc;
    public static final int WhiteBackgroundTheme = 0x7f1402fd;

    private style() {}
  }
}
