/*
 * Keeps a list of user profiles, tracks the selected one, and detects unsaved edits by comparing
 * it with a snapshot copy. The constructor either builds one placeholder user or loads the
 * serialized list through the base class, then picks the current user by the registration time
 * stored in SharedPreferences. saveBase writes the list only when the selected user differs from
 * the snapshot, then refreshes the snapshot. isChangeUser and isChangeNotifi read the snapshot, so
 * it must be set first by saveSelectedUserToOld, saveBase or loadCurrentUser in setting mode.
 */
package ua.dalmetix.biorhythms.views;

import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;

import ua.dalmetix.biorhythms.tool.BaseUsers;

public class Users extends BaseUsers {

	private String[] data_update = { "13:00", "" };
	
	/**
	 * Profile of one user: birth date and time, daily notification time, language index and the
	 * IDs of users to compare with; copy and equals drive change detection.
	 */
	public static class UserModel extends BaseUserModel {
		private static final long serialVersionUID = -8441891104976798653L;
			
		public int num_lang = 0;
		
		public boolean notification = true;
		public int b_day = 23;
		public int b_month = 11;
		public int b_year = 1992;
		public int b_hours = 0;
		public int b_minutes = 0;
		
		public int notification_hours = 7;
		public int notification_minutes = 30;
		
		public int widget_life_birthID = -1;
		
		public ArrayList<Long> listID_user_compare = new ArrayList<Long>();
		
		public UserModel(String name) {
			super(name);
		}
		
		/**
		 * The compare list gets its own ArrayList, so later edits to this user's list do not leak
		 * into a snapshot taken here.
		 */
		protected UserModel copy() {
			UserModel cl = new UserModel(name);
			cl.num_lang = num_lang;
			cl.b_day = b_day;
			cl.b_month = b_month;
			cl.b_year = b_year;
			cl.b_hours = b_hours;
			cl.b_minutes = b_minutes;
			cl.notification = notification;
			cl.notification_hours = notification_hours;
			cl.notification_minutes = notification_minutes;
			cl.widget_life_birthID = widget_life_birthID;
			cl.listID_user_compare = listID_user_compare == null ? null : new ArrayList<Long>(listID_user_compare);
			cl.regTimeInMillis = regTimeInMillis;
			return cl;
		}
		
		/**
		 * This overloads equals rather than overriding equals(Object), so only calls whose
		 * argument is typed UserModel, such as isSaveBase, reach it.
		 */
		public boolean equals(UserModel obj) {
			if (obj == null) return false;

			if (!TextUtils.equals(name, obj.name)) return false;
			if (num_lang != obj.num_lang) return false;
			if (b_day != obj.b_day) return false;
			if (b_month != obj.b_month) return false;
			if (b_year != obj.b_year) return false;
			if (b_hours != obj.b_hours) return false;
			if (b_minutes != obj.b_minutes) return false;

			if (notification != obj.notification) return false;
			if (notification_hours != obj.notification_hours) return false;
			if (notification_minutes != obj.notification_minutes) return false;
			
			if (widget_life_birthID != obj.widget_life_birthID) return false;
			
			if (regTimeInMillis != obj.regTimeInMillis) return false;
			// The list is compared by content, and copy copies it, so adding or removing
			// compare IDs makes a user differ from its snapshot.
			if (listID_user_compare == null ? obj.listID_user_compare != null : !listID_user_compare.equals(obj.listID_user_compare)) return false;
			
			return true;
		}
		
	}

	private UserModel selectedUser;
	public UserModel getSelectedUser() { return selectedUser; }
	private UserModel old_selectedUser;
	private boolean isSetting = false;
	private ArrayList<UserModel> users = new ArrayList<UserModel>();
	private boolean isDefault = false;
	public boolean isDefault() { return isDefault; }
	
	/**
	 * initUsers returns true for the placeholder, so only a loaded list selects a stored user; for
	 * example, a stored num_lang of 1 with 0 passed sets isChangeLang to true.
	 */
	public Users(SharedPreferences settings, int num_lang) {
		super(settings);
		isChangeLang = false;
		if (!initUsers(num_lang)) {
			loadCurrentUser();
			isChangeLang = num_lang != selectedUser.num_lang;
		}
	}
	
	/**
	 * Only indexes 0 to 11 get a localized name; any other value leaves the name empty.
	 */
	private void crateDefaultUserList(int num_lang) {
		isDefault = true;
		String name = "";
		switch (num_lang) {
		case 0:name = "Name";break;
		case 1:name = "Имя";break;
		case 2:name = "Ім'я";break;
		case 3:name = "이름";break;
		case 4:name = "名";break;
		case 5:name = "Nombre";break;
		case 6:name = "Prénom";break;
		case 7:name = "Name";break;
		case 8:name = "Imię";break;
		case 9:name = "名称";break;
		case 10:name = "Naam";break;
		case 11:name = "Nome";break;
		}
		UserModel userM = new UserModel(name);
		userM.num_lang = num_lang;
		users.add(userM);
		selectedUser = userM;
		old_selectedUser = selectedUser.copy();
	}
	
	@SuppressWarnings("unchecked")
	private void loadBase(int num_lang) {
		// A null result from the base class falls back to the placeholder list.
		ArrayList<UserModel> users_temp = (ArrayList<UserModel>)deserializableBase();
		
		if (users_temp != null) {
			users.clear();
			users = users_temp;
			isDefault = false;
		} else crateDefaultUserList(num_lang);
	}
	
	/**
	 * The last remaining user is never removed; clearing the snapshot makes isSaveBase report a
	 * change, so the next saveBase writes the list.
	 */
	public boolean removeUser(int position) {
		if (users.size() > 1) {
			users.remove(position);
			old_selectedUser = null;
			return true;
		}
		return false;
	}
	
	/**
	 * Adding to the placeholder list replaces the placeholder and selects the new user; the
	 * returned value is the new user's index.
	 */
	public int addUser(UserModel p) {
		old_selectedUser = null;
		//если юзер по умолчанию
		if (isDefault()) {
			users.clear();
			isDefault = false;
			selectedUser = p;
		}
		users.add(p);
		return users.size()-1;
	}
	
	public void saveSelectedUserToOld() {
		old_selectedUser = selectedUser.copy();
	}
	
	public boolean isChangeUser(UserModel u1) {
		return !old_selectedUser.equals(u1);
	}
	
	public boolean isChangeNotifi(UserModel u1) {
		if (u1.notification != old_selectedUser.notification || 
				u1.notification_hours != old_selectedUser.notification_hours || 
				u1.notification_minutes != old_selectedUser.notification_minutes) return true;
		return false;
	}
	
	public ArrayList<UserModel> getUsersList() { return users; } 
	
	/**
	 * Linear search by registration time; an unmatched time yields 0, the first user.
	 */
	public int getPositionUserFromRegTime(long regTimeInMillis) {
		for (int i = 0; users.size() > i; i++) if (regTimeInMillis == users.get(i).regTimeInMillis) return i;
		
		return 0;
	}

	/**
	 * Writes unconditionally and leaves the snapshot as it was, unlike saveBase.
	 */
	public boolean saveBaseForce() {
		return serializableBaseToSave(users);
	}
	
	public boolean saveBase() {
		if (isSaveBase()) {
			serializableBaseToSave(users);
			old_selectedUser = selectedUser.copy();
			return true;
		}
		return false;
	}
	
	public boolean isSaveBase() {
		if (!selectedUser.equals(old_selectedUser)) return true;
		return false;
	}
	
	public boolean initUsers(int num_lang) {		
		// The presence of the "users" preference key alone decides between loading and creating
		// the placeholder.
		if (!settings.contains("users")) crateDefaultUserList(num_lang);
		else loadBase(num_lang);
		return isDefault;
	}
	
	public void loadCurrentUser() {
		// In setting mode id_selected_user picks the index unless it is -1, and a snapshot is
		// taken; otherwise the stored current user is chosen without touching the snapshot.
		if (isSetting) {
			if (id_selected_user != -1) selectedUser = users.get(id_selected_user);
			else selectedUser = users.get(getCurrentUserID());
			old_selectedUser = selectedUser.copy();
		} else {
			selectedUser = users.get(getCurrentUserID());
		}
	}
	
	public int getSizeUsers() {return users.size();}

	public
	int getCurrentUserID() {
		// A missing key reads as 0, which normally matches no user and so selects index 0.
		return getPositionUserFromRegTime(settings.getLong("current_user_regTime", 0));
	}
	
	/**
	 * The current user is stored by registration time, not position, so removing or reordering
	 * users does not point it at a different person.
	 */
	public void setCurrentUserID(int positionUser) {
		UserModel current_user = users.get(positionUser);
		
		SharedPreferences.Editor edit_settings = settings.edit();
		edit_settings.putLong("current_user_regTime", current_user.regTimeInMillis);
		edit_settings.commit();
		selectedUser = current_user;
	}
	
	public void setCurrentUserRegTime(long regTimeInMillis) {
		setCurrentUserID(getPositionUserFromRegTime(regTimeInMillis));
	}
	
	private boolean isChangeLang;
	private int id_selected_user;
	
}
