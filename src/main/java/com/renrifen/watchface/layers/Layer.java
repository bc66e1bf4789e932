package com.renrifen.watchface.layers;

import com.renrifen.watchface.nodes.Node;

/**
 * A group of nodes: it has no content of its own and its anchor is 0,0, so its children are drawn
 * relative to its position.
 */
public class Layer extends Node {
}
