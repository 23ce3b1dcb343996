/*
 * Holds the parsed description of one map entity and fills it from a string-keyed property
 * dictionary read from the map file. There are three loaders: loadFromProperties for ordinary
 * entities, loadPolygon for textured polygon meshes and loadSpineAttachment for spine attachments.
 * Each one parses the strings through Utility and loads textures or fonts through the PolygonMap
 * relative to mapPath, so mapPath is set before any asset is loaded. Each loader replaces the
 * public fields as a group, dispose drops the references and releases the font, and toString
 * prints the raw properties.
 */
package com.taltavik.newgameproject;

import com.taltavik.debug.Debug;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.gamemanager.Utility;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.DictionaryKeyValue;

/**
 * Contains information about an entity in the map
 *
 */
public class EntityMapInfo
{
    /**
     * these attributes are common to all instances of Entity in the map
     */
    public String name;//name of entity
    /**
     * Every loader parses this from the position property with no fallback value.
     */
    public float[] position;//coordinates of the entity´s position
    /**
     * Null after loadFromProperties when the map gives no rotation; loadPolygon always sets it to
     * zeros.
     */
    public float[] rotation;//coordinates of the entity´s rotation
    /**
     * Set to 1,1,1 when absent in loadFromProperties, and always 1,1,1 in loadPolygon.
     */
    public float[] scale;//coordinates of the entity´s scale
    /**
     * Null when the bounds property is absent in loadFromProperties and loadSpineAttachment.
     */
    public float[] bounds;//coordinates of the entity´s bounds
    /**
     * Four components; the loaders default it to 1,1,1,1 when the attributes hold no tintColor.
     */
    public float[] tint;//the color that tints the entity
    /**
     * Parsed from the semicolon-separated key=value pairs of the attributes property, e.g.
     * a=1;lowEndDevice=x gives two entries.
     */
    public DictionaryKeyValue<String, String> attributes;//the entity´s attributes
    /**
     * Indexed by polygon, then vertex, then coordinate; loadPolygon reads coordinate 2 as z when
     * sorting, so joined polygons need three coordinates per vertex.
     */
    public float[][][] vertices;//vertices in polygon form
    /**
     * Parallel to vertices by polygon index; the z sort in loadPolygon swaps both together.
     */
    public int[][] triangles;//triangle indices of each polygon
    public float[][][] uvs;//uvs that define the texture of the polygon
    public GameFont font;
    /**
     * In loadPolygon a single texture name fills one slot per polygon; otherwise there is one
     * bitmap per comma-separated name.
     */
    public Bitmap[] textures;//textures used by this entity
    /**
     * Base path handed to PolygonMap when bitmaps and fonts are loaded.
     */
    public String mapPath;//path of the map file from which this entity was loaded
    public String type;//what kind of entity it is
    public boolean lowEndDevice;
    public boolean disposed = false; // Avoid Multi Disposed

    public String attachedSpinePath;//for spine attachments

    /**
     * toString prints this dictionary whenever it is set.
     */
    public DictionaryKeyValue<String,String> properties;//original properties in map file

    //only used if this entity represents a polygon and it has multiple colors, in which case it defines
    //what color each individual polygon must have
    public float[][] tintColorRows;
    /**
     * Per-polygon, per-vertex colours, parsed when tintColor contains "),("; tintColorRows holds
     * one colour per polygon when tintColor starts with "[".
     */
    public float[][][] tintColorPolygons;

    /**
     * Static and overwritten by every loadFromProperties call, so it holds the map path of the
     * most recently loaded entity across all instances.
     */
    public static String lastMapPath;

    public EntityMapInfo()
    {
    }

    /**
     * Copies only name, position, rotation, scale, tint, attributes and bounds; the arrays and
     * dictionary are shared references, so changing an element through one instance changes it in
     * the other, while the mesh, texture and font fields stay null.
     */
    public EntityMapInfo(EntityMapInfo entityMapInfo)
    {
        name = entityMapInfo.name;
        position = entityMapInfo.position;
        rotation = entityMapInfo.rotation;
        scale = entityMapInfo.scale;
        tint = entityMapInfo.tint;
        attributes = entityMapInfo.attributes;
        bounds = entityMapInfo.bounds;
    }

    /**
     * Splits the comma-separated texture property and loads each name through the map relative to
     * the current mapPath, which the caller must set first; order is kept, e.g. "a.png,b.png"
     * gives two bitmaps.
     */
    public Bitmap[] loadTextures(PolygonMap map,DictionaryKeyValue<String, String> properties)
    {
        String[] textures = Utility.tokenize(properties.get("texture"),",");
        Bitmap[] ret = new Bitmap[textures.length];
        for(int i=0;i<ret.length;i++)
        {
            ret[i] = map.loadBitmap(textures[i],mapPath);
        }

        return ret;
    }

    /**
     * Values are parsed into locals and the fields are assigned together at the end, so a parse
     * exception leaves the old fields in place, except mapPath, lastMapPath and font, which are
     * set earlier.
     */
    public void loadFromProperties(PolygonMap map,DictionaryKeyValue<String, String> attributes)
    {
        String _name = attributes.get("name");
        String _mapPath = attributes.get("mapPath");
        mapPath = _mapPath;
        lastMapPath =  mapPath;
        float[] _position = Utility.parseFloatArray(attributes.get("position"));
        float[] _rotation = attributes.containsKey("rotation") ? Utility.parseFloatArray(attributes.get("rotation")) :  null;
        float[] _bounds = attributes.containsKey("bounds") ? Utility.parseFloatArray(attributes.get("bounds")):null;
        float[] _scale = attributes.containsKey("scale") ? Utility.parseFloatArray(attributes.get("scale")) :  new float[]{1,1,1};
        DictionaryKeyValue<String, String> _attributes = Utility.toDictionary(Utility.split(attributes.get("attributes"), ";"), "=");
        // tintColor sits inside the attributes string, not as a top-level property.
        float[] _tint = _attributes != null && _attributes.get("tintColor") != null ? Utility.parseFloatArray(_attributes.get("tintColor")) :  new float[]{1,1,1,1};

        Bitmap[] _textures = null;

        if(attributes.containsKey("texture"))
            _textures = loadTextures(map,attributes);

        // The type is trimmed and upper-cased, so " spine " and "Spine" both become "SPINE"; the
        // type property must be present.
        String _type = attributes.get("type").trim().toUpperCase();

        if(attributes.containsKey("font"))
        {
            font = map.loadFont(attributes.get("font"),mapPath);
            // A missing font is only reported through Debug.print; loading continues with font
            // null.
            if (font == null)
                Debug.print("TSOP");

        }

        this.name = _name;
        this.position = _position;
        this.rotation = _rotation;
        this.bounds = _bounds;
        // Clears any multi-colour tint left from an earlier loadPolygon on this instance.
        tintColorPolygons = null;
        tintColorRows = null;
        this.scale = _scale;
        this.tint = _tint;
        this.attributes = _attributes;
        this.properties = attributes;
        this.textures = _textures;
        this.type = _type;
        // A lowEndDevice key in the attributes sets the flag, whatever its value.
        lowEndDevice = _attributes.containsKey("lowEndDevice");
    }

    /**
     * Assigns the given references without copying or parsing; bounds, textures, mesh and font
     * fields keep their values.
     */
    public void setFields(String name,float[] position,float[] rotation,float[] scale,float[] tint,DictionaryKeyValue<String, String> attributes)
    {
        this.name = name;
        this.position = position;
        this.rotation = rotation;
        this.scale = scale;
        this.tint = tint;
        this.attributes = attributes;
    }

    /**
     * Resets only name, transform, tint and attributes; mesh, texture, font and property fields
     * keep their values.
     */
    public void reset()
    {
        name = "";
        position = new float[]{0,0,0};
        rotation = new float[]{0,0,0};
        scale = new float[]{1,1,1};
        tint = new float[]{255,255,255,255};
        attributes = new DictionaryKeyValue<String, String>();
    }

    /**
     * This function parses the properties obtained after reading this (polygon) Entity map info, into
     * the appropriate fields of the EntityMapInfo object
     */
    public void loadPolygon(PolygonMap map,DictionaryKeyValue<String, String> properties)
    {
        String name = properties.get("name");
        mapPath = properties.get("mapPath");
        float[] position = Utility.parseFloatArray(properties.get("position"));
        float[] bounds = Utility.parseFloatArray(properties.get("bounds"));

        float[][][] vertices;
        // A leading "[" marks several joined polygons; the same test on vertices later decides how
        // the triangle list is split.
        if(properties.get("vertices").startsWith("["))
        {
            //in case of joined polygon, verts holds value like this [(100,100),(101,101)],[(10,10),(11,11)], etc
            String[] verts = Utility.split(properties.get("vertices"), "],[");
            vertices = new float[verts.length][][];
            for(int i = 0; i < verts.length; i++)
                vertices[i] = Utility.parseFloatArrays(Utility.split(verts[i], "),("));
        }
        else
        {
            //in case of single polygon, verts holds value like this (100,100),(101,101),(200,111), etc
            vertices = new float[1][][];
            vertices[0] = Utility.parseFloatArrays(Utility.split(properties.get("vertices"), "),("));
        }

        String[] temp;
        int[] tempI;
        int[][] triangles;
        if(properties.get("vertices").startsWith("["))
        {
            // Triangle indices come as one flat comma list; polygon i takes vertices[i].length
            // entries starting at vertices[i].length * i, e.g. with 4-vertex polygons polygon 1
            // reads entries 4 to 7.
            triangles = new int[vertices.length][];
            tempI = Utility.toIntArray(Utility.split(properties.get("triangles"), ","));
            for(int i = 0; i < vertices.length; i++)
            {
                triangles[i] = new int[vertices[i].length];
                for(int j = 0; j < triangles[i].length; j++)
                    triangles[i][j] = tempI[triangles[i].length * i + j];
            }
        }
        else
            triangles = new int[][]{Utility.toIntArray(Utility.split(properties.get("triangles"), ","))};

        float[][][] uvs;
        // uvs have their own "[" test but must give one uv set per polygon, because the sort below
        // indexes uvs with polygon indices.
        if(properties.get("uvs").startsWith("["))
        {
            temp = Utility.split(properties.get("uvs"), "],[");
            uvs = new float[temp.length][][];
            for(int i = 0; i < temp.length; i++)
                uvs[i] = Utility.parseFloatArrays(Utility.split(temp[i], "),("));
        }
        else
            uvs = new float[][][]{Utility.parseFloatArrays(Utility.split(properties.get("uvs"), "),("))};

        Bitmap[] textures;
        // Several comma-separated names give one bitmap per name in order; a single name is loaded
        // once and the same bitmap goes in every polygon slot, e.g. 3 polygons hold one bitmap
        // three times.
        if(properties.get("texture").contains(","))
        {
            temp = Utility.tokenize(properties.get("texture"), ",");
            textures = new Bitmap[temp.length];
            for(int i = 0; i < temp.length; i++)
                textures[i] = map.loadBitmap(temp[i], mapPath);
        }
        else
        {
            Bitmap texture = map.loadBitmap(properties.get("texture"), mapPath);
            textures = new Bitmap[vertices.length];
            for(int i = 0; i < textures.length; i++)
                textures[i] = texture;
        }

        DictionaryKeyValue<String, String> _attributes = Utility.toDictionary(Utility.split(properties.get("attributes"), ";"), "=");
        // Reset to white first, so a multi-colour tintColor leaves tint at 1,1,1,1 and the
        // per-polygon arrays carry the colours.
        tint = new float[]{1, 1, 1, 1};
        if(_attributes.containsKey("tintColor"))
        {
            // The "),(" test runs before the "[" test, so a value like
            // [(1,0,0,1),(0,1,0,1)],[(...)] is read as per-vertex colours for each polygon, and
            // [1,0,0,1],[0,1,0,1] as one row per polygon.
            if(_attributes.get("tintColor").contains("),("))
            {
                String[] tintPolys = Utility.split(_attributes.get("tintColor"), "],[");
                tintColorPolygons = new float[tintPolys.length][][];
                for(int i = 0; i < tintPolys.length; i++)
                    tintColorPolygons[i] = Utility.parseFloatArrays(Utility.split(tintPolys[i], "),("));
            }
            else if(_attributes.get("tintColor").startsWith("["))
            {
                String[] tintRows = Utility.split(_attributes.get("tintColor"), "],[");
                tintColorRows = new float[tintRows.length][];
                for(int i = 0; i < tintRows.length; i++)
                    tintColorRows[i] = Utility.parseFloatArray(tintRows[i]);
            }
            else
                tint = Utility.parseFloatArray(_attributes.get("tintColor"));
        }

        //sort the polygons by the z coordinate of their first vertex
        if(vertices.length > 1)
            for(int i = 0; i < vertices.length - 1; i++)
                for(int j = i + 1; j < vertices.length; j++)
                    if(vertices[i][0][2] > vertices[j][0][2])
                    {
                        // Every parallel per-polygon array is swapped along with vertices so that
                        // index i still describes the same polygon; the pairwise exchange orders
                        // first-vertex z values 5,2,9 into 2,5,9.
                        float[][] tempFa = vertices[i];
                        vertices[i] = vertices[j];
                        vertices[j] = tempFa;

                        tempFa = uvs[i];
                        uvs[i] = uvs[j];
                        uvs[j] = tempFa;

                        tempI = triangles[i];
                        triangles[i] = triangles[j];
                        triangles[j] = tempI;

                        Bitmap tempB = textures[i];
                        textures[i] = textures[j];
                        textures[j] = tempB;

                        // The tint arrays are swapped only when j falls inside them, so a tint
                        // list shorter than the polygon count takes part only for its own indices.
                        if(tintColorRows != null && j < tintColorRows.length)
                        {
                            float[] tempRow = tintColorRows[i];
                            tintColorRows[i] = tintColorRows[j];
                            tintColorRows[j] = tempRow;
                        }

                        if(tintColorPolygons != null && j < tintColorPolygons.length)
                        {
                            tempFa = tintColorPolygons[i];
                            tintColorPolygons[i] = tintColorPolygons[j];
                            tintColorPolygons[j] = tempFa;
                        }
                    }

        this.name = name;
        this.position = position;
        // Polygons get no rotation or scale from the map; these fields are fixed to identity
        // values.
        this.rotation = new float[]{0, 0, 0};
        this.scale = new float[]{1, 1, 1};
        this.vertices = vertices;
        this.triangles = triangles;
        this.uvs = uvs;
        this.bounds = bounds;
        this.tint = tint;
        this.attributes = _attributes;
        this.properties = properties;
        this.textures = textures;
        lowEndDevice = _attributes.containsKey("lowEndDevice");

    }

    /**
     * This function parses the properties obtained after reading this (spine) Entity map info, into
     * the appropriate fields of the EntityMapInfo object
     */
    public void loadSpineAttachment(PolygonMap map, DictionaryKeyValue<String, String> properties) {

        String name = properties.get("name");
        mapPath = properties.get("mapPath");
        float[] position = Utility.parseFloatArray(properties.get("position"));
        // Unlike loadFromProperties, rotation and scale have no defaults here.
        float[] rotation = Utility.parseFloatArray(properties.get("rotation"));
        float[] bounds = properties.containsKey("bounds") ? Utility.parseFloatArray(properties.get("bounds")):null;
        float[] scale = Utility.parseFloatArray(properties.get("scale"));
        DictionaryKeyValue<String, String> _attributes = Utility.toDictionary(Utility.split(properties.get("attributes"), ";"), "=");
        float[] tint = _attributes != null && _attributes.get("tintColor") != null ? Utility.parseFloatArray(_attributes.get("tintColor")) : new float[]{1, 1, 1, 1};
        String _texture = properties.get("texture");
        // The attachment path defaults to the texture property, and an
        // attached_spine_animation_path attribute overrides it.
        String _attachedSpinePath =  _texture ;
        if(_attributes.containsKey("attached_spine_animation_path"))
        {
            _attachedSpinePath = _attributes.get("attached_spine_animation_path");
        }

        this.name = name;
        this.position = position;
        this.rotation = rotation;
        this.bounds = bounds;
        this.scale = scale;
        this.tint = tint;
        this.attributes = _attributes;
        this.properties = properties;
        this.attachedSpinePath = _attachedSpinePath;

    }

    /**
     * disposed is true only while the body runs and is cleared at the end, so it stops a nested
     * call made during font.dispose from repeating the work.
     */
    public void dispose()
    {
        if(disposed)
            return;

        disposed = true;
        position = null;
        rotation = null;
        bounds = null;
        scale = null;
        tint = null;
        textures = null;
        // Only the font is released; texture references are dropped without disposing them.
        if(font!=null)
            font.dispose();
        font=null;
        attributes = null;
        properties = null;
        vertices = null;
        triangles = null;
        uvs = null;
        disposed = false;
    }

    @Override
    public String toString()
    {
        // properties is null before any loader runs and after dispose, so the default Object text
        // is used then.
        return properties == null ? super.toString() : properties.toString();
    }
}
