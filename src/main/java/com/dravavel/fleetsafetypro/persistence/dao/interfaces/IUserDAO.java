/*
 * Declares user storage: add with a boolean result, lookup by email, delete.
 */
package com.dravavel.fleetsafetypro.persistence.dao.interfaces;

import com.dravavel.fleetsafetypro.model.entity.User;

public interface IUserDAO {
    boolean addUser(User user);
    User findUser(String email);
    void deleteUser(int user_id);
}
