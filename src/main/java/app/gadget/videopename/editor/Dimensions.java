/*
 * Keeps one width and one height as static values shared across the whole process.
 */
package app.gadget.videopename.editor;

public class Dimensions {

    public static float width, height;
}
