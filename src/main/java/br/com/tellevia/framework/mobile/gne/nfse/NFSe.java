package br.com.tellevia.framework.mobile.gne.nfse;

import android.content.Context;

import br.com.tellevia.framework.mobile.ExceptionLogFormatter;
import br.com.tellevia.framework.mobile.exception.TelleviaException;
import br.com.tellevia.framework.mobile.gne.Persistencia;
import br.com.tellevia.framework.mobile.gne.Utils;
import br.com.tellevia.framework.mobile.gne.nfce.xml.Op_XmlConsulta;
import br.com.tellevia.framework.mobile.gne.nfse.xml.Objetos;
import br.com.tellevia.framework.mobile.gne.nfse.xml.Op_XmlAuxiliar;
import br.com.tellevia.framework.mobile.gne.nfse.xml.Xml_ElementosEnvioNFSe;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.IllegalAddException;

import org.jdom2.output.XMLOutputter;

import java.util.ArrayList;

/**
 * Classe NFSe é responsável pela geração dos arquivos Xml com base nas persistencias das operações.
 * <p>    A classe possui todas as operações referentes a Gera XML da NFSe.
 *
 */
public class NFSe extends Utils {
    /**
     * Listas da persistencia onde metodos como Abertura, Vendas, etc, são armazenados.
     */
    private Persistencia objPers;
    /**
     * Each field holds the pipe-separated parameters of one persistence line type, filled by
     * separarListasPersistencia.
     */
    private String[] persAbertura;
    private String[] persVenda;


    private String[] persEncerra;
    private ArrayList<String[]> listaVenda;
    /**
     * A single static instance shared by every NFSe object.
     */
    public static Op_XmlAuxiliar xmlAuxi = (Op_XmlAuxiliar) Objetos.getInstance(5);
    private Context context;


    public NFSe(Context context)
    {
        this.context = context;
    }

    /**
     * Salva o xml auxiliar no arquivo.
     */
    public void GerarXmlAuxiliar() {
        xmlAuxi.GerarXmlAuxiliar(context);
    }

    /**
     * Organiza as operações da persistencia em lista.
     */
  private void separarListasPersistencia() {
            // Each line is split at D_ASTERISCO. Example: "NS13*..." gives Tag "1" and contador
            // "3", and "NS00*..." gives Tag "0".
            ArrayList<String> listaPersistencia = new ArrayList<String>();
            this.lerPersistenciaPorLinha(listaPersistencia,context);
            int tamanhoLista = listaPersistencia.size();
            String[] item;
            String Tag;
            String contador = "";


            Op_XmlAuxiliar.lerXmlAuxiliar();
            // When there is no opening line, or its payload is empty, persAbertura stays as 11
            // nulls.
            persAbertura = new String[11];
            persVenda = new String[100];
            listaVenda = new ArrayList<String[]>();
            persEncerra = null;

            for(int i = 0; i < tamanhoLista; i++){
                item = listaPersistencia.get(i).split( "\\" + Utils.D_ASTERISCO);

                //Se item[0] estiver vazio, a linha nao corresponde a nenhuma operacao.
                if(!(fnTaVazio(item[0]))){
                    Tag = (item[0].replace ("NS",""));       //Retiro a Tag NS
                    Tag = (Tag.substring(0, 1));
                    contador = (item[0].replace ("NS",""));	//Ao substituir o NS que existe antes da tag, irei pegar o valor da tag
                    contador = (contador.substring(1, contador.length() ));

                }else{
                    // Tag "6" matches no branch, so a line without a tag is ignored.
                    Tag = "6";
                }

                if(Tag.equals("0")){

                    // Every tagged line must contain D_ASTERISCO, or item[1] throws
                    // ArrayIndexOutOfBoundsException.
                    if(item[1].equals("") == false )
                        persAbertura = (item[1].split("\\"+ Utils.D_PIPE));

                }else if(Tag.equals("1")){
                    // Each sale gets one extra trailing field, "Nitem" + D_CERQUILHA + contador.
                    // The trailing pipe adds no empty element, because split drops trailing empty
                    // strings.
                    persVenda = (item[1]+ "Nitem"+Utils.D_CERQUILHA+contador+Utils.D_PIPE).split("\\"+Utils.D_PIPE);
                    listaVenda.add(persVenda);
                }
                else if(Tag.equals("2")){
                    persEncerra = (item[1].split("\\"+Utils.D_PIPE));
                }
            }

    }
    /**
     * Operação Referente a Abertura da NFSe, instancia a classe de AberturaNfse
     * @param dados Conteudo para geração do xml Envio, necessario para abertura.
     *
     * @return 1, para a operação executar com sucesso.
     *
     */
    public int abrirNFSePersistencia(String[] dados)
    {
        // An opening the current state allows deletes the persistence file and clears memory
        // first, so any earlier unfinished NFSe is discarded; a refused one (-131) changes nothing.
        objPers = new AberturaNfse();
        objPers.verificaMaquina(context);

        objPers.fnApagaArquivoPersistencia(context);
        objPers.fnZerarPersistenciaMemoria();

        int variar   = 3;


        //Procura o primeiro campo preenchido a partir do quarto
        for(int campo = variar; campo < dados.length; campo++)
        {
            if(dados[campo].equals(""))
            {
                continue;
            }

            // Every customer field up to Uf is required, except Complemento (7).
            for(int position = variar; position < 11; position++)
            {
                if(position != 7 && dados[position].equals(""))
                {
                    throw new TelleviaException(-99,
                            "Erro na quantidade de parametos obrigatorios informados");
                }
            }
            break;
        }

        // The three arrays are parallel by index and follow dados as TelleviaMobile.aCFAbrir_NFSe
        // fills it: the issuer's CNPJ, verification code and name, then the customer (tomador).
        final String[] tagFormatada = {"cnpjPrest", "codVerif", "razaoPrest", "cpfCnpjEst", "razao", "lgr", "nro", "cpl",
                "bairro", "xMun", "uf", "email"};
        final int[] tagTipos = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        final int[] tagTamanhos = {14, 60, 115, 30, 115, 125, 10, 60, 60, 255, 2, 80};

        //Aplica o processo de conciliaçao de nomes
        objPers.processar(tagFormatada, dados, 1, tagTipos, tagTamanhos, context);

        // Always returns 1. Failures surface only as exceptions.
        return 1;
    }


    /**
     * Processa o envio de dados para o modulo de consulta, alimentando o xml de consulta.
     *
     * @param tipo Tipo da busca utilizada: "DATA", "CHAVE" ou "NUM".
     *
     * @param dataInicio
     * @param dataFim
     * @param numeroNFe Numero serial enviado de acordo com o tipo de busca.
     * @param chave Chave utilizada na busca do tipo "CHAVE".
     *
     * @return Caso tenha definido parametros de busca corretos, a operação retorna xml consulta pronto de acordo com
     * os dados informados pelo usuario, caso não, é gerado xml geral.
     */
    public String consultaNFSe(String tipo, String dataInicio, String dataFim, String numeroNFe, String chave){

        Op_XmlConsulta objConsul = new Op_XmlConsulta();
        String doc = "";
        try{

                doc = Utils.pesquisarValor("NFSe\\Prestador\\Cnpj", 0, context);


            if(tipo.equals("DATA"))
            {
                //Data no formato DDMMAAAA
                dataInicio = dataInicio.substring(4,8) + "-" + dataInicio.substring(2,4) + "-" + dataInicio.substring(0,2)+"T00:00:01";
                dataFim = dataFim.substring(4,8) + "-" + dataFim.substring(2,4) + "-" + dataFim.substring(0,2)+"T23:59:59";
                return objConsul.preencherXmlConsultaNFCe("NFSe", "0", "0", "0", "",dataInicio,dataFim, doc, "2",context);

            }
            else if (tipo.equals("CHAVE"))
            {

                return objConsul.preencherXmlConsultaNFCe("NFSe", "0", "0", "0", chave,"","", doc, "2", context);

            }
            else if (tipo.equals("NUM"))
            {
                // NUM passes dataInicio and dataFim in the positions the other branches fill with
                // "0".
                return objConsul.preencherXmlConsultaNFCe("NFSe", dataInicio, dataFim, numeroNFe, "","","", doc, "2", context);
            }
            else
            {
                // Any other tipo, case-sensitive, produces the general query. A null tipo throws
                // NullPointerException.
                return objConsul.preencherXmlConsultaNFCe("NFSe", "0", "0", "0", "","","", doc, "2", context);
            }

        }catch(TelleviaException e){
            // Only TelleviaException is mapped to -2. Other runtime exceptions pass through
            // unchanged.
            throw new TelleviaException(-2, "Erro ao gerar XML de consulta");
        }
    }

    /**
     * Operação Referente a Encerrar a NFSe, instancia a classe de EncerrarNFSe.
     *
     * @param respRet Indica o Tipo de Retorno, com valor entre 1 e 3.
     *
     *
     * @return 1, para a operação executar com sucesso.
     */
    public int encerrarNFSePersistencia(String respRet) {
        objPers = new EncerrarNFSe();

        final String[] cdEncerrar = {"respRet"};
        final String[] cdEncerrarData = {respRet};
        final int[] tiposEncerrar = {1};
        final int[] tamEncerrar = {1};

        // respRet is optional, so an empty value skips the range check. A non-numeric value throws
        // NumberFormatException.
        if(!fnTaVazio(respRet))
        {
            double doubleValue = Double.valueOf(respRet);

            if((doubleValue < 1) || (doubleValue > 3))
            {
                throw new TelleviaException(-99,
                        "Parametro " + cdEncerrar[0] + " foi preenchido com valor invalido, apenas entre 1 e 3");
            }
        }

        objPers.processar(cdEncerrar, cdEncerrarData, 3, tiposEncerrar, tamEncerrar, context);


        return 1;
    }


    public int fnVerificarRetornoWebServiceNFSe(String retornoWebService, String[] mensagemRetorno ){

        // Both tags are read before the emptiness check. A missing or non-numeric SitCodigo makes
        // parseInt throw.
        final String sitCodigo = Utils.fnRetornarValorTagXML(retornoWebService, "SitCodigo");
        final String sitDescricao = Utils.fnRetornarValorTagXML(retornoWebService, "SitDescricao");

        // mensagemRetorno must have at least one element, since it is the only way this method
        // returns a message.
        if (retornoWebService.trim().isEmpty()){
            mensagemRetorno[0] = "XML sem conteudo de retorno do WebService";
            return -1;
        }


        mensagemRetorno[0] = "SitCodigo: " + sitCodigo + ", SitDescricao" + sitDescricao;
        int sitCod = Integer.parseInt(sitCodigo);

        int returnCode = -1;

        // Only codes 100, 101, 104 and 105 count as success (1). Every other code returns -1.
        if( sitCod == 100 ){
            returnCode =  1;
        }else if( sitCod == 101 ){
            returnCode =  1;
        }else if( sitCod == 104 ){
            returnCode =  1;
        }else if( sitCod == 105 ){
            returnCode =  1;
        }else{
            returnCode =  -1;
        }

        return returnCode;

    }



//    Modulo Impressao

    /**
     * Processa as operações referente ao layout de impressao
     * @return Retorna o buffer de impressao para o GNE
     */
    public StringBuffer gerarArquivoFormatado_Nfse() {
        // Always uses the TELLEVIA formatter and reads EnvioWSNS.xml, so gerarXmlEnvio must have
        // written that file first.
        Layout layout;
        StringBuffer bufferSaida;

        try {
            layout = new Layout();
            bufferSaida = new StringBuffer();

            //inicializa processo
            layout.inicializaProcesso("TELLEVIA", "EnvioWSNS.xml", "",  context);

            //seta dados para montar o layout referente ao cupom
            layout.xmlVenda(bufferSaida, context);


        } catch (TelleviaException e) {
            // Only TelleviaException is remapped to -99.
            throw new TelleviaException(-99, "Parametro invalido ou ponteiro nulo de parametro");
        }

        return bufferSaida;
    }


    public String gerarXmlEnvio(){
        // The persistence must be parsed first, because the vincula calls read listaVenda,
        // persAbertura and persEncerra.
        separarListasPersistencia();

        Xml_ElementosEnvioNFSe elementos2 =  (Xml_ElementosEnvioNFSe) Objetos.getInstance(2);

        String xmlNfse = null;

        Document doc = new Document();

        try{
            elementos2.vinculaAbertura();

            for(int i = 0; i < listaVenda.size(); i++){
                elementos2.vinculaVenda(listaVenda.get(i));
            }

            elementos2.vinculaTot(persAbertura, persEncerra);

            doc.setRootElement(elementos2.envio);

            //registra o xml.
        }catch(IllegalAddException e){

            // An envio that already belongs to a document is replaced by a detached copy.
            Element raiz = elementos2.envio.clone();
            raiz.detach();
            doc.setRootElement(raiz);

        }catch(Exception e){
            // Any other failure leaves the envio incomplete: it is dropped and nothing is written.
            Objetos.renovarGsDanfe();
            throw new TelleviaException(ExceptionLogFormatter.format(e, new StringBuilder("Erro: ")));
        }

        //serialize document
        XMLOutputter serializer = new XMLOutputter();
        elementos2 = new Xml_ElementosEnvioNFSe();
        Objetos.renovarGsDanfe();

        xmlNfse = serializer.outputString(doc);

        // The file keeps the accented text, while the returned string has accents removed, so the
        // two can differ.
        if(fnGravarLocalArquivo(xmlNfse, "EnvioWSNS", ".xml", "", 0, context) == -1){
            throw new TelleviaException(-52, "Erro ao gravar arquivo EnvioWSNS.xml");
        }

        return Utils.retirarAcentuacao(xmlNfse);

    }

    public int venderNFCePersistencia(final String[] Dados){
        objPers = new VendeServNFSe();

        //Valida apenas os campos obrigatorios: 0, 1, 4 e 5
        for(int i=0; i < Dados.length; i++){

            // Only indexes 0, 1, 4 and 5 are checked: after index 1 the loop jumps to 4, and after
            // 5 it ends. A Dados array shorter than 5 fails when Dados[4] is read.
            if(Dados[i].equals("")){
                throw new TelleviaException(-123, "Tag obrigatoria nao tem valor preenchido");
            }
            if(i == 1){
                i = 3;
            }
            if(i == 5) {
                i = Dados.length;
            }
        }

        
        // issRetido is checked before decimal treatment and must be exactly "1" or "2".
        if(!(Dados[4].equals("2") || Dados[4].equals("1"))){
            throw new TelleviaException(-99, "Valor invalido para a tag issRetido");	
        }

        for(int i = 0; i < Dados.length; i++)
        {
            // The caller's array is modified in place.
            Dados[i] = Utils.fnTratarSeparadorDecimais(Dados[i]);
        }


        final String[] cdVendaCFe = {"disc","valServ","ValISSRetido","valIss","issRetido","descCond",
                "descInc","valDed","valPis","valCofins","valINSS","valIR","valCSLL"};
        final int[] disct = {1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        // The lengths follow cdVendaCFe by index. issRetido (index 4) has length 1.
        final int[] tamDisct = {2000,16,16,16,1,16,16,16,16,16,16,16,16};


        
        objPers.processar(cdVendaCFe, Dados, 2, disct, tamDisct,context);

        return 1;
    }


}
