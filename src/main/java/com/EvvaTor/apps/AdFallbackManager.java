/*
 * Steps through a chain of ad networks when one fails, and passes activity lifecycle events on to
 * each network adapter that has been created. All state is static, so every AdFallbackManager
 * instance shares the adapter fields and fallbackIndex, and resetFallbackIndex on one instance
 * affects calls on any other. showNextFallbackAd moves the shared index forward and searches
 * indices up to maxFallbackIndex for the next adapter. It then marks that adapter as a fallback
 * that reports back to this manager and shows it in its container view under the given root. The
 * dispatch methods call the matching lifecycle hook on each non-null adapter in a fixed order.
 */
package com.EvvaTor.apps;

import android.app.Activity;
import android.view.View;

/**
 * Manages the fallback order if an ad provider fails.
 */
public final class AdFallbackManager implements AdCallbacks {
    private static final boolean debugEnabled = false;
    private static final boolean verboseEnabled = false;
    
    /**
     * Inclusive upper bound of the search in showNextFallbackAd. With debugEnabled false it is
     * Math.max(0, 7) = 7, and it is still 7 when debugEnabled is true.
     */
    private static final int maxFallbackIndex = Math.max(
        debugEnabled ? 1 : 0,
        7);
    
    /**
     * Static, so all instances share it. It starts at 0, rises by one on each showNextFallbackAd
     * call with a non-null root, and goes back to 0 in resetFallbackIndex. Once it is above
     * maxFallbackIndex, the search loop runs zero times until a reset.
     */
    private static int fallbackIndex = 0;
    
    /**
     * After this call, the next showNextFallbackAd starts its search at index 1 again.
     */
    @Override public void resetFallbackIndex() {
        fallbackIndex = 0;
    }
    
    @Override public void showNextFallbackAd(final View root) {
        // A null root returns before the index changes, so this call does not use up a fallback
        // position.
        if (root == null) {
            return;
        }
        
        // The index is stored before the search, so each call moves it forward by exactly one (for
        // example from 0 to 1), whatever the loop finds.
        int index = fallbackIndex + 1;
        fallbackIndex = index;
        
        AdNetwork next = null;
        // Searches from the new index up to maxFallbackIndex inclusive and stops at the first
        // index that maps to an adapter. The LeadBolt adapter is created on its first selection
        // and kept in its static field, where it is reused and included in lifecycle dispatch.
        for (; index <= maxFallbackIndex; index++) {
            if (debugEnabled) {
                if (index == -1) {
                    if (leadBoltAdapter == null) {
                        leadBoltAdapter = new LeadBoltAdNetwork();
                    }
                    next = leadBoltAdapter;
                    break;
                }
            }
        }
        
        // Sends the chosen network's callbacks to this manager and flags it as a fallback before
        // it is asked to show anything.
        if (next != null) {
            next.callbacks = this;
            next.isFallback = true;
        }
        
        if (next != null) {
            // Finds the network's own container under root by its id. If that view is missing,
            // nothing is shown, but fallbackIndex has already moved forward.
            final View primaryView = ViewUtils.findView(root, next.getContainerId());
            if (primaryView != null) {
                next.showIn(primaryView);
            }
        }
    }
    
    /**
     * Passes activity creation to each adapter that exists. A null field means the adapter was
     * never created and it is skipped. The order is fixed, with the LeadBolt adapter between the
     * fifth and sixth.
     */
    static void dispatchCreate(final Activity audio) {
        if (primaryAdapter != null) {
            primaryAdapter.onActivityCreate(audio);
        }if (secondaryAdapter != null) {
            secondaryAdapter.onActivityCreate(audio);
        }if (tertiaryAdapter != null) {
            tertiaryAdapter.onActivityCreate(audio);
        }if (quaternaryAdapter != null) {
            quaternaryAdapter.onActivityCreate(audio);
        }if (fifthAdapter != null) {
            fifthAdapter.onActivityCreate(audio);
        }if (leadBoltAdapter != null) {
            leadBoltAdapter.onActivityCreate(audio);
        }if (sixthAdapter != null) {
            sixthAdapter.onActivityCreate(audio);
        }if (seventhAdapter != null) {
            seventhAdapter.onActivityCreate(audio);
        }if (eighthAdapter != null) {
            eighthAdapter.onActivityCreate(audio);
        }if (ninthAdapter != null) {
            ninthAdapter.onActivityCreate(audio);
        }if (tenthAdapter != null) {
            tenthAdapter.onActivityCreate(audio);
        }if (eleventhAdapter != null) {
            eleventhAdapter.onActivityCreate(audio);
        }if (twelfthAdapter != null) {
            twelfthAdapter.onActivityCreate(audio);
        }
    }
    
    /**
     * Same fan-out for the start event that skips null adapters, in the same adapter order as
     * dispatchCreate.
     */
    static void dispatchStart(final Activity audio) {
        if (primaryAdapter != null) {
            primaryAdapter.onActivityStart(audio);
        }
        if (secondaryAdapter != null) {
            secondaryAdapter.onActivityStart(audio);
        }
        if (tertiaryAdapter != null) {
            tertiaryAdapter.onActivityStart(audio);
        }
        if (quaternaryAdapter != null) {
            quaternaryAdapter.onActivityStart(audio);
        }
        if (fifthAdapter != null) {
            fifthAdapter.onActivityStart(audio);
        }
        if (leadBoltAdapter != null) {
            leadBoltAdapter.onActivityStart(audio);
        }
        if (sixthAdapter != null) {
            sixthAdapter.onActivityStart(audio);
        }
        if (seventhAdapter != null) {
            seventhAdapter.onActivityStart(audio);
        }
        if (eighthAdapter != null) {
            eighthAdapter.onActivityStart(audio);
        }
        if (ninthAdapter != null) {
            ninthAdapter.onActivityStart(audio);
        }
        if (tenthAdapter != null) {
            tenthAdapter.onActivityStart(audio);
        }
        if (eleventhAdapter != null) {
            eleventhAdapter.onActivityStart(audio);
        }
        if (twelfthAdapter != null) {
            twelfthAdapter.onActivityStart(audio);
        }
    }
    
    /**
     * Same fan-out for the resume event that skips null adapters, again in the same order.
     */
    static void dispatchResume(final Activity audio) {
        if (primaryAdapter != null) {
            primaryAdapter.onActivityResume(audio);
        }
        if (secondaryAdapter != null) {
            secondaryAdapter.onActivityResume(audio);
        }
        if (tertiaryAdapter != null) {
            tertiaryAdapter.onActivityResume(audio);
        }
        if (quaternaryAdapter != null) {
            quaternaryAdapter.onActivityResume(audio);
        }
        if (fifthAdapter != null) {
            fifthAdapter.onActivityResume(audio);
        }
        if (leadBoltAdapter != null) {
            leadBoltAdapter.onActivityResume(audio);
        }
        if (sixthAdapter != null) {
            sixthAdapter.onActivityResume(audio);
        }
        if (seventhAdapter != null) {
            seventhAdapter.onActivityResume(audio);
        }
        if (eighthAdapter != null) {
            eighthAdapter.onActivityResume(audio);
        }
        if (ninthAdapter != null) {
            ninthAdapter.onActivityResume(audio);
        }
        if (tenthAdapter != null) {
            tenthAdapter.onActivityResume(audio);
        }
        if (eleventhAdapter != null) {
            eleventhAdapter.onActivityResume(audio);
        }
        if (twelfthAdapter != null) {
            twelfthAdapter.onActivityResume(audio);
        }
    }
    
    static void checkAdaptersPresent() {
        PrimaryAdNetwork primary = primaryAdapter;
        SecondaryAdNetwork secondary = secondaryAdapter;
        TertiaryAdNetwork tertiary = tertiaryAdapter;
        QuaternaryAdNetwork quaternary = quaternaryAdapter;
        FifthAdNetwork fifth = fifthAdapter;
        LeadBoltAdNetwork leadBolt = leadBoltAdapter;
        SixthAdNetwork sixth = sixthAdapter;
        SeventhAdNetwork seventh = seventhAdapter;
        EighthAdNetwork eighth = eighthAdapter;
        EmptyAdNetwork ninth = ninthAdapter;
        TenthAdNetwork tenth = tenthAdapter;
        EleventhAdNetwork eleventh = eleventhAdapter;
        TwelfthAdNetwork twelfth = twelfthAdapter;
    }
    
    /**
     * Adapter instances shared across the process. A field is non-null only after its adapter is
     * created, as leadBoltAdapter is in showNextFallbackAd, and each dispatch method treats null
     * as not created.
     */
    private static PrimaryAdNetwork primaryAdapter;
    private static SecondaryAdNetwork secondaryAdapter;
    private static TertiaryAdNetwork tertiaryAdapter;
    private static QuaternaryAdNetwork quaternaryAdapter;
    private static FifthAdNetwork fifthAdapter;
    private static LeadBoltAdNetwork leadBoltAdapter;
    private static SixthAdNetwork sixthAdapter;
    private static SeventhAdNetwork seventhAdapter;
    private static EighthAdNetwork eighthAdapter;
    private static EmptyAdNetwork ninthAdapter;
    private static TenthAdNetwork tenthAdapter;
    private static EleventhAdNetwork eleventhAdapter;
    private static TwelfthAdNetwork twelfthAdapter;
    
    private static int slotC = -1;
    private static int slotD = -1;
    private static int slotE = -1;
    private static int slotF = -1;
    private static int slotG = -1;
    private static int slotH = 0;
    private static int slotI = -1;
    private static int slotJ = -1;
    private static int slotK = -1;
    private static int slotL = -1;
    
    private static int slotM = -1;
    private static int slotN = -1;
    private static int slotO = -1;
    private static int slotP = -1;
    private static int slotQ = -1;
    private static int slotR = -1;
    private static int slotS = -1;
    private static int slotT = -1;
    private static int slotU = -1;
    private static int slotV = -1;
    private static int slotW2 = -1;
    
    private static int slotX = -1;
    private static int slotY = -1;
    private static int slotZ = -1;
    private static int slotUpperA = -1;
    private static int slotUpperB = -1;
    private static boolean flagC = false;

    static void dispatchPause() {
    }
}
