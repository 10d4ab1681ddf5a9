package app.resources;

/**
 * There is a corresponding android resource. <br>
 * This class in between contains a constant that holds the id of the resource.
 **/
public final class LayoutIds {

    // // // VARIABLES // // //

    public static final int layoutId = 2130903065;

}
