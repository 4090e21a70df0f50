// Stand-in for the intro overlay library's OverlayGravity: where the text goes.
package tutorial.intro.overlay.style;

public enum OverlayGravity { CENTER, TOP, BOTTOM }
