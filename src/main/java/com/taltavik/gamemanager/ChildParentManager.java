/*
 * Keeps static references to the level's entity list and name dictionary, and links entities to
 * their parents by name. linkChildren stores both collections first, because linkToParent looks
 * parents up in entityByName. It then links the listed entities, the static ones and the
 * XML-defined objects, in that order. clearEntities disposes the fields of every named entity
 * before dropping the references, while deallocate drops them without disposing.
 */
package com.taltavik.gamemanager;

import com.taltavik.debug.Debug;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.Iterator;
import com.taltavik.platform.LinkedList;

public class ChildParentManager
{
    public static LinkedList<Entity> entityList;
    public static DictionaryKeyValue<String, Entity> entityByName;
    public boolean initialized = false;

    public static void clearEntities() {
        entityList = null;
        if (entityByName != null) {
            Iterator<String> keys = entityByName.keyIterator();
            while (keys.hasNext()) {
                String key = keys.next();
                if (((DictionaryKeyValue)entityByName).get(key) != null) {
                    ((Entity) ((DictionaryKeyValue)entityByName).get(key)).disposeFields();
                }
            }
            entityByName.clear();
        }
        entityByName = null;
    }

    public static void deallocate(){
        entityList = null;
        entityByName = null;
    }

    public static void linkChildren(LinkedList<Entity> entities, DictionaryKeyValue<String, Entity> byName, ArrayList<Entity> staticEntities, DictionaryKeyValue<String, GameObject> entitiesFromXML) {
        ChildParentManager.entityList = entities;
        ChildParentManager.entityByName = byName;

        for (int i = 0; i < entities.size(); i++)
        {
            Entity entity;
            // Null list slots are skipped, but values from entitiesFromXML go straight to
            // linkToParent, which reads parentName from them.
            if ((entity = entities.get(i)) == null)
                continue;

            linkToParent(entity);
        }
        for (int i = 0; i < staticEntities.size(); i++)
        {
            Entity entity;
            if ((entity = staticEntities.get(i)) == null)
                continue;

            linkToParent(entity);
        }
        Iterator<String> entityTypes = entitiesFromXML.keyIterator();
        while (entityTypes.hasNext())
            linkToParent(entitiesFromXML.get(entityTypes.next()));

    }

    /**
     * Needs entityByName to be set by linkChildren first. An entity whose lookup returns an entity
     * with the same name is left unlinked, and a missing parent, or one whose typeId is -1, only
     * logs at level 2.
     */
    public static void linkToParent(Entity obj) {
        if (obj.parentName != null)
        {
            Entity parent = entityByName.get(obj.parentName);
            if ((parent == null || !parent.name.equals(obj.name)))
            {
                if(parent != null && parent.typeId != -1) {
                    parent.addChild(obj);
                    Debug.print(obj + " added as child for " + obj.parent
                    );
                }
                else {
					Debug.printLevel("NO PARENT FOUND WITH NAME " + obj.parentName, (short) 2);

                }
            }
        }
    }
}
