package com.tellafen.pki;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * maintain a list of certificates needed for cert chain verify
 * 
 *
 */
public class CertBases{

    /**
     * link list to hold x509 certificate (roots or ca)
     */
    LinkedList baseList;

    /**
     * Holds certificates in insertion order; duplicates and null are accepted.
     */
    public CertBases(){
       baseList = new LinkedList();
    }

    public CertBases(CertBase[] certs){
       baseList = new LinkedList();
      for (int i = 0; i < certs.length; i++)
        baseList.add(certs[i]);
    }

    public CertBases(Collection certs){
      baseList = new LinkedList();
      for (Iterator it = certs.iterator(); it.hasNext(); ){
        baseList.add(it.next());
      }
    }

    public void add(CertBase cert){
      baseList.add(cert);
    }
    
    /**
     * Index must be within 0..size, or LinkedList throws.
     */
    public void add(int i,CertBase cert){
        baseList.add(i,cert);
      }

    /**
     * Removes only the first element equal to cert.
     */
    public void remove(CertBase cert){
      baseList.remove(cert);
    }

    /**
    * Iterator of a list of Cert object.
    *@return Iterator over the certificate objects of the list
    */
    public Iterator iterator(){
      return baseList.iterator();
    }

    public ListIterator listIterator(){
      return baseList.listIterator();
    }

    /**
     * Casts to Cert, so a list holding another CertBase type throws ClassCastException here.
     */
    public Cert get(int i){
        return (Cert)baseList.get(i);
      }

    public int size() {
    return baseList.size();
  }
}
