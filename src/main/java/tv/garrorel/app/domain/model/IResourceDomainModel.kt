/*
 * Parcelable contract with a mutable nullable id and name, used as ContainerDomainModel's resource
 * type.
 */
package tv.garrorel.app.domain.model

import android.os.Parcelable

interface IResourceDomainModel : Parcelable{
    var id:String?
    var name:String?
}
