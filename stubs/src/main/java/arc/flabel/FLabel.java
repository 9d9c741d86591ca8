// Stand-in for the typing-label add-on of Anuke's Arc (not served by Maven Central), written from how ArcTools uses it.
package arc.flabel;

import arc.scene.ui.Label;

/** A label whose text may hold effect tokens such as {wave} or {color=red}; the stand-in shows the text without them. */
public class FLabel extends Label {
    public FLabel(CharSequence text) {
        super(text);
    }

    @Override
    public void setText(CharSequence text) {
        super.setText(text == null ? null : text.toString().replaceAll("\\{[^{}]*}", ""));
    }
}
