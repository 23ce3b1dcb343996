/*
 * Keeps the game objects and the message queue in static fields that all code shares, so each new
 * manager replaces both for everyone. clearAll disposes every non-null object before dropping the
 * list and the queue, and resetStatics drops them without disposing. deallocate empties both and
 * needs them to exist.
 */
package com.taltavik.gamemanager;

import com.taltavik.platform.ArrayList;

public class GameObjectManager
{
    public static ArrayList<GameObject> gameObjects;

    public static MessageQueue messageQueue;

    public boolean pendingClear = false;

    public GameObjectManager()
    {
        gameObjects = new ArrayList<GameObject>();
        messageQueue = new MessageQueue();

    }

    public static void clearAll()
    {
        if (gameObjects != null)
        {
            for (int i = 0; i < gameObjects.size(); i++)
            {
                if (gameObjects.get(i) != null)
                {
                    gameObjects.get(i).disposeFields();
                }

            }
            gameObjects.clear();
        }
        gameObjects = null;
        if (messageQueue != null) messageQueue.clear();
        messageQueue = null;
    }


    public static void resetStatics()
    {
        gameObjects = null;
        messageQueue = null;
    }


    public void deallocate()
    {
        gameObjects.clear();
        messageQueue.messages.clear();
        messageQueue = null;
    }
}
