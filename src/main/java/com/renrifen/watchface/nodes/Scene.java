package com.renrifen.watchface.nodes;

/**
 * The root that Director draws; anchor and position 0,0.
 */
public class Scene extends Node {

    public static Scene node() {
        return new Scene();
    }
}
