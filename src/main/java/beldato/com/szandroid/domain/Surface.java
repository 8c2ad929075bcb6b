package beldato.com.szandroid.domain;

/**
 * 菜单中的一个界面
 */
public class Surface {
    private String name;
    private int icon;
    private String turn;

    public Surface(String name, int icon, String turn) {
        this.name = name;
        this.icon = icon;
        this.turn = turn;
    }

    public String getName() {
        return name;
    }

    public int getIcon() {
        return icon;
    }

    public String getTurn() {
        return turn;
    }
}
