// Stand-in for the Facebook SDK 3.x com.facebook.model.GraphUser (see README, "Stand-ins"):
// a plain user of the stand-in's graph.
package com.facebook.model;

public class GraphUser
{
    private final String id, username, name, firstName, lastName, birthday;

    public GraphUser(String id, String username, String firstName, String lastName, String birthday)
    {
        this.id = id;
        this.username = username;
        this.firstName = firstName;
        this.lastName = lastName;
        // The name is joined from first and last name here, while the Graph API sends it as its
        // own field.
        this.name = firstName + " " + lastName;
        this.birthday = birthday;
    }

    public String getId()
    {
        return id;
    }

    public String getUsername()
    {
        return username;
    }

    public String getName()
    {
        return name;
    }

    public String getFirstName()
    {
        return firstName;
    }

    public String getLastName()
    {
        return lastName;
    }

    public String getBirthday()
    {
        return birthday;
    }
}
