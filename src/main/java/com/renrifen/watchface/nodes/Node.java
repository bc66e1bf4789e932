package com.renrifen.watchface.nodes;

import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of everything drawn. Positions are in the parent's units, measured from the top-left as on
 * a Canvas; a node's position is where its anchor point goes. The anchor is a fraction of the
 * node's content size, also from the top-left. A negative rotation turns clockwise.
 */
public class Node {
    private float mPositionX;
    private float mPositionY;
    private float mAnchorX;
    private float mAnchorY;
    private float mRotation;
    private boolean mVisible = true;
    private final List<Node> mChildren = new ArrayList<Node>();

    /**
     * Children are drawn in the order they were added, on top of their parent's own content.
     */
    public void addChild(Node child) {
        mChildren.add(child);
    }

    public void setPosition(float x, float y) {
        mPositionX = x;
        mPositionY = y;
    }

    public float getPositionX() {
        return mPositionX;
    }

    public float getPositionY() {
        return mPositionY;
    }

    public void setAnchorPoint(float x, float y) {
        mAnchorX = x;
        mAnchorY = y;
    }

    protected float getAnchorX() {
        return mAnchorX;
    }

    protected float getAnchorY() {
        return mAnchorY;
    }

    /**
     * In degrees; e.g. -90 points what was up at rotation 0 towards the right (3 o'clock).
     */
    public void setRotation(float degrees) {
        mRotation = degrees;
    }

    /**
     * An invisible node is skipped together with its children.
     */
    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    /**
     * Width of the node's own content; 0 for nodes that only hold children.
     */
    protected float getContentWidth() {
        return 0;
    }

    protected float getContentHeight() {
        return 0;
    }

    /**
     * Moves the canvas to the node's position, turns it by the rotation about that point, shifts it
     * so the anchor point lands there, and draws the node and its children.
     */
    public void visit(Canvas canvas) {
        if (!mVisible) {
            return;
        }
        canvas.save();
        canvas.translate(mPositionX, mPositionY);
        canvas.rotate(-mRotation);
        canvas.translate(-mAnchorX * getContentWidth(), -mAnchorY * getContentHeight());
        draw(canvas);
        canvas.restore();
    }

    /**
     * Draws the node's own content at 0,0 of its content box; this default has none and only visits
     * the children. Subclasses draw their content, then call super.draw.
     */
    public void draw(Canvas canvas) {
        for (Node child : mChildren) {
            child.visit(canvas);
        }
    }
}
