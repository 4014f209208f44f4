// Stands in for Cloud Firestore's Kotlin extension (firebase-firestore's ktx): see
// FirebaseFirestore.kt in the folder above.
package com.google.firebase.firestore.ktx

import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.ktx.Firebase

val Firebase.firestore: FirebaseFirestore
    get() = FirebaseFirestore.getInstance()
