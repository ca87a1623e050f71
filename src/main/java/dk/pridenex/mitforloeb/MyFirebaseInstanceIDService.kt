/*
 * Subclasses the Firebase messaging service without overriding anything, so inherited behavior
 * applies.
 */
package dk.pridenex.mitforloeb

import com.google.firebase.messaging.FirebaseMessagingService

class MyFirebaseInstanceIDService : FirebaseMessagingService()
