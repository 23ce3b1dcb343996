package com.taltavik.gamemanager;

/**
 * Id and position of a tile sprite.
 */
public class TileSpriteInfo {
    //Tile ID of current tile.
    public int tileId;
    //Specifies if the tile is selected or not.
    public boolean isSelected = false;
    //Position of the tile.
    public Point position;

    public TileSpriteInfo() {
        position = new Point(0, 0);
    }

    /**
     * Describes the tile's id and position.
     * @return String representation of the data.
     */
    @Override
    public String toString() {
        // e.g. "TileID :5, Position:10.0,20.0".
        return  "TileID :" + this.tileId + ", Position:" + this.position.x +"," + this.position.y;
    }
}
