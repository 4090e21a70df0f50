// Stand-in for the intro overlay library's FocusShape: the outline's shape.
package tutorial.intro.overlay.style;

public enum FocusShape { NORMAL, CIRCLE }
