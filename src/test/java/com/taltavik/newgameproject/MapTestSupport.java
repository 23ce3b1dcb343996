/*
 * Prepares the files and map that the map-reading tests need. Gdx.files is replaced by a proxy
 * that resolves paths under a temporary root holding a minimal Wave.csv. Entries are built as
 * property maps shaped like those PolygonMap reads from a map file.
 */
package com.taltavik.newgameproject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import com.taltavik.gamemanager.PolygonMap;
import com.taltavik.platform.DictionaryKeyValue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;


/** A map read into a fresh PolygonMap, with the game's files under a temporary folder. */
class MapTestSupport {

    /** Gdx.files whose internal paths resolve under root; Wave.csv gives waves their defaults. */
    static void useFiles(File root) throws IOException {
        File wave = new File(root, "Configs/GameObjects/Wave.csv");
        wave.getParentFile().mkdirs();
        // Two lines of the form name;value that give waves their default spacing and sequencing.
        java.nio.file.Files.write(wave.toPath(), "intervalBetweenTwoObjects;0-0\nisSequence;false\n".getBytes(StandardCharsets.UTF_8));
        // Any Files method called with a String first argument gets a handle under root; any other
        // call gets null.
        Gdx.files = (com.badlogic.gdx.Files) Proxy.newProxyInstance(MapTestSupport.class.getClassLoader(),
                new Class[]{com.badlogic.gdx.Files.class}, (proxy, method, args) -> {
                    if (args != null && args.length > 0 && args[0] instanceof String)
                        return new FileHandle(new File(root, (String) args[0]));
                    return null;
                });
        // This runs after the proxy is in place, so the config is read from the new folder.
        Wave.resetConfig();
    }

    static PolygonMap newMap() {
        PolygonMap map = PolygonMap.createInstance();
        // The collections are initialised before any entry is added.
        map.initCollections();
        return map;
    }

    /** The key:value properties of one map entry, as PolygonMap.loadEntityData reads them. */
    static DictionaryKeyValue<String, String> entry(String type, String name, String attributes) {
        DictionaryKeyValue<String, String> p = new DictionaryKeyValue<>();
        p.put("type", type);
        p.put("name", name);
        // Every entry sits at the origin with zero rotation and a 20 by 20 box; only the type,
        // name and attributes vary.
        p.put("position", "(0, 0, 0)");
        p.put("rotation", "(0, 0, 0)");
        p.put("bounds", "(-10, -10, 10, 10)");
        p.put("attributes", attributes);
        p.put("mapPath", "maps/test/test.map");
        return p;
    }
}
