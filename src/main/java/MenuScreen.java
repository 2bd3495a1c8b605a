import javax.microedition.lcdui.Graphics;

/** Main menu: one LabelItem per choice, stacked and centred, the chosen one highlighted. */
public final class MenuScreen extends GameCanvas {

    /** The choices shown */
    private LabelItem[] items;

    /** Index in the choice list of the first item shown */
    private int first;

    /** Index of the highlighted item */
    int selected;

    /** Show choices[firstChoice] onwards and highlight the first one */
    public void setChoices(String[] choices, int firstChoice) {
        first = firstChoice;
        items = new LabelItem[choices.length - first];
        for (int i = 0; i < items.length; i++) {
            items[i] = new LabelItem();
            // Every item gets the same width, so the column is even.
            items[i].init(choices[first + i], null, viewWidth * 2 / 3, 0, fontMediumPlain, false);
        }
        selected = 0;
    }

    /** Up and down move the highlight, fire hands the choice to the input handler */
    protected void handleKeyAction(int keyCode) {
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (Exception e) {}
        if (action == UP || keyCode == KEY_NUM2) {
            selected = (selected + items.length - 1) % items.length;
        } else if (action == DOWN || keyCode == KEY_NUM8) {
            selected = (selected + 1) % items.length;
        } else if (action == FIRE || keyCode == KEY_NUM5) {
            inputHandler.menuChosen(first + selected);
        }
    }

    protected void paintContent(Graphics g) {
        int height = viewHeight - commandFont.getHeight();
        int y = (height - items.length * items[0].getHeight()) / 2;
        for (int i = 0; i < items.length; i++) {
            items[i].paint(g, (viewWidth - items[i].getWidth()) / 2, y, i == selected);
            y += items[i].getHeight();
        }
    }
}
