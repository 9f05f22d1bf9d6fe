/*
 * Callback for each frame that passes checksum validation; the Context given to
 * LittleRedMachineSetting must implement it, since that constructor casts it.
 */
package com.pelledor.lib.littleredmachine;

public interface LittleRedMachineIF 
{	
    void onBRDataReceived(LittleRedMachineData data);  

}
