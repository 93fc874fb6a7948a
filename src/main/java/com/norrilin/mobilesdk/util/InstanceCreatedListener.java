/*
 * Adapts a NetworkListener callback by forwarding each result and code to the owner's
 * onInstanceCreated.
 */
package com.norrilin.mobilesdk.util;

class InstanceCreatedListener implements NetworkListener {

   HttpProcessImageConnectRequestTask owner;

   InstanceCreatedListener( HttpProcessImageConnectRequestTask owner ) {
      this.owner = owner;
   }

   @Override
   public void onResult(String result, int resultCode) {
      owner.onInstanceCreated(result, resultCode);
   }

}
