/*
 * Navigation actions of the profile graph (res/xml/profile_graph.xml) that the profile screens take by id.
 */
package res

object ProfileIds {
    const val actionSettingsToDeleteAccount = R.id.action_settings_to_delete_account
}
