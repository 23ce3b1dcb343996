/*
 * Grants the rewards of a dynamic purchase once the shop's information table exists. The entries,
 * isPaid and showRewards fields are set before run() is called. run blocks until
 * InformationCenter.informationById is non-null and then posts a task to the render thread. That
 * task parses the entries into a dictionary, picks a slot from the two flags, processes the
 * rewards, and may show a congratulation message.
 */
package com.taltavik.newgameproject.dynamicConfig;

import com.badlogic.gdx.Gdx;

import com.taltavik.newgameproject.shop.InformationCenter;
import com.taltavik.platform.DictionaryKeyValue;

public final class RewardPurchaseRunnable implements Runnable
{
    public String entries [];
    public boolean isPaid;
    public boolean showRewards;

    public RewardPurchaseRunnable() {
    }

    @Override
    public void run() {
        try {
            // Blocks the calling thread until the information table has been created.
            while (InformationCenter.informationById==null) {
            }
            Runnable runner = new Runnable() {
                @Override
                public void run() {
                    if (entries==null||entries.length==0)
                        return;
                    DictionaryKeyValue iaps;
                    iaps = new DictionaryKeyValue();

                    for (String entrie : entries){
                        // Each entry has the form "key|value"; the pipe is escaped because split
                        // takes a regex, so "gems|50" maps "gems" to "50".
                        String[] entry = entrie.split("\\|");
                        iaps.put(entry[0],entry[1]);
                    }

                    int slot;
                    // Slot 2 means paid with rewards shown, 1 means paid only, and 0 means not
                    // paid, whatever showRewards is.
                    if (showRewards&&isPaid)
                        slot = 2;
                    else if (isPaid)
                        slot = 1;
                    else
                        slot = 0;

                    System.out.println("Dynamic Purchase Started "+slot);
                    try {
                        // The paid argument is false here; payment is expressed only through the
                        // slot. A failure is printed and ends the task before the completion log
                        // and the message.
                        DynamicConfigClient.processRewards(iaps, false, slot);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }

                    System.out.println("Dynamic Purchase Complete");

                    // The congratulation message is shown only when showRewards is set.
                    if (showRewards)
                        DynamicConfigClient.showMessage("Congratulations !"," You have received your rewards.    Play Now!! ",2);
                }
            };
            Gdx.app.postRunnable(runner);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
